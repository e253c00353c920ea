// Stand-in for the Play billing client's product details query: the products asked for.
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
	final List<Product> productList;

	private QueryProductDetailsParams(List<Product> productList) {
		this.productList = productList;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private List<Product> productList;

		public Builder setProductList(List<Product> productList) {
			this.productList = productList;
			return this;
		}

		/**
		 * Takes any list, even null or empty; the library's build throws there.
		 */
		public QueryProductDetailsParams build() {
			return new QueryProductDetailsParams(productList);
		}
	}

	/** One product id and its type ("inapp" or "subs"). */
	public static class Product {
		final String productId;
		final String productType;

		private Product(String productId, String productType) {
			this.productId = productId;
			this.productType = productType;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static class Builder {
			private String productId;
			private String productType;

			public Builder setProductId(String productId) {
				this.productId = productId;
				return this;
			}

			public Builder setProductType(String productType) {
				this.productType = productType;
				return this;
			}

			/**
			 * A null id or type passes; the library throws.
			 */
			public Product build() {
				return new Product(productId, productType);
			}
		}
	}
}
