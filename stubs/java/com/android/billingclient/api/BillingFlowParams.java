// Stand-in for the Play billing client's purchase flow settings.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
	final List<ProductDetailsParams> productDetailsParamsList;
	final String obfuscatedAccountId;
	final String obfuscatedProfileId;

	private BillingFlowParams(Builder builder) {
		productDetailsParamsList = builder.productDetailsParamsList;
		obfuscatedAccountId = builder.obfuscatedAccountId;
		obfuscatedProfileId = builder.obfuscatedProfileId;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private List<ProductDetailsParams> productDetailsParamsList;
		private String obfuscatedAccountId;
		private String obfuscatedProfileId;

		public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
			productDetailsParamsList = list;
			return this;
		}

		public Builder setObfuscatedAccountId(String id) {
			obfuscatedAccountId = id;
			return this;
		}

		public Builder setObfuscatedProfileId(String id) {
			obfuscatedProfileId = id;
			return this;
		}

		/**
		 * This stub builds with any list, null or empty included, and checks nothing, unlike the
		 * library, whose build throws when no product details are given.
		 */
		public BillingFlowParams build() {
			return new BillingFlowParams(this);
		}
	}

	/** The product to buy and the offer chosen for it. */
	public static class ProductDetailsParams {
		final ProductDetails productDetails;
		final String offerToken;

		private ProductDetailsParams(ProductDetails productDetails, String offerToken) {
			this.productDetails = productDetails;
			this.offerToken = offerToken;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static class Builder {
			private ProductDetails productDetails;
			private String offerToken;

			public Builder setProductDetails(ProductDetails productDetails) {
				this.productDetails = productDetails;
				return this;
			}

			public Builder setOfferToken(String offerToken) {
				this.offerToken = offerToken;
				return this;
			}

			public ProductDetailsParams build() {
				return new ProductDetailsParams(productDetails, offerToken);
			}
		}
	}
}
