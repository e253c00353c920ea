// Stand-in for the Play billing client's description of a product and its prices. The stand-in
// client finds no products, so none is ever made.
package com.android.billingclient.api;

import java.util.List;

public class ProductDetails {
	private String title;
	private OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
	private List<SubscriptionOfferDetails> subscriptionOfferDetails;

	/**
	 * Nothing sets these fields, so every getter gives null or 0, unlike the library, which fills
	 * them from the store's answer.
	 */
	private ProductDetails() {
	}

	public String getTitle() {
		return title;
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		return oneTimePurchaseOfferDetails;
	}

	public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
		return subscriptionOfferDetails;
	}

	public static class OneTimePurchaseOfferDetails {
		private String formattedPrice;
		private long priceAmountMicros;
		private String priceCurrencyCode;

		public String getFormattedPrice() {
			return formattedPrice;
		}

		public long getPriceAmountMicros() {
			return priceAmountMicros;
		}

		public String getPriceCurrencyCode() {
			return priceCurrencyCode;
		}
	}

	public static class SubscriptionOfferDetails {
		private String offerToken;
		private PricingPhases pricingPhases;

		public String getOfferToken() {
			return offerToken;
		}

		public PricingPhases getPricingPhases() {
			return pricingPhases;
		}
	}

	public static class PricingPhases {
		private List<PricingPhase> pricingPhaseList;

		public List<PricingPhase> getPricingPhaseList() {
			return pricingPhaseList;
		}
	}

	public static class PricingPhase {
		private String formattedPrice;
		private long priceAmountMicros;
		private String priceCurrencyCode;

		public String getFormattedPrice() {
			return formattedPrice;
		}

		public long getPriceAmountMicros() {
			return priceAmountMicros;
		}

		public String getPriceCurrencyCode() {
			return priceCurrencyCode;
		}
	}
}
