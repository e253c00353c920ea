// Stand-in for the Play billing client's record of a purchase. The stand-in client reports no
// purchases, so none is ever made.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
	private String packageName;
	private String purchaseToken;
	private String orderId;
	private String developerPayload;
	private long purchaseTime;
	private int purchaseState;
	private boolean autoRenewing;
	private boolean acknowledged;
	private List<String> products;
	private String signature;

	private Purchase() {
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public boolean isAutoRenewing() {
		return autoRenewing;
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}

	public List<String> getProducts() {
		return products;
	}

	public String getSignature() {
		return signature;
	}
}
