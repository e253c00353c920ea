// Stand-in for the Play billing client's pending purchases settings.
package com.android.billingclient.api;

public class PendingPurchasesParams {
	private PendingPurchasesParams() {
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		public Builder enableOneTimeProducts() {
			return this;
		}

		public PendingPurchasesParams build() {
			return new PendingPurchasesParams();
		}
	}
}
