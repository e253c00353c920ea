// Stand-in for the Play billing client (com.android.billingclient:billing), which no registry
// here serves. Billing is unavailable: the connection never becomes ready, so nothing is paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;

public class BillingClient {
	/** Response code 3 of the billing client: billing is unavailable on this device. */
	static final BillingResult UNAVAILABLE = new BillingResult(3, "Billing is not available");

	private BillingClient() {
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public boolean isReady() {
		return false;
	}

	public void startConnection(BillingClientStateListener listener) {
		listener.onBillingSetupFinished(UNAVAILABLE);
	}

	public void endConnection() {
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
		listener.onProductDetailsResponse(UNAVAILABLE, new QueryProductDetailsResult());
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
		listener.onQueryPurchasesResponse(UNAVAILABLE, Collections.emptyList());
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		return UNAVAILABLE;
	}

	public static class Builder {
		public Builder setListener(PurchasesUpdatedListener listener) {
			return this;
		}

		public Builder enablePendingPurchases(PendingPurchasesParams params) {
			return this;
		}

		public Builder enableAutoServiceReconnection() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient();
		}
	}
}
