/*
 * Holds one store purchase as plain fields that a caller fills one setter at a time. No
 * constructor sets anything, so any field left unset stays null, 0 or false.
 */
package com.aldador.aldadorMap;

import java.util.List;

/**
 * One store purchase, copied out of the billing client's purchase object for the listener.
 */
public class PurchaseBean {
	private String packageName;
	private String purchaseToken;
	private String orderId;
	private String developerPayload;
	private long purchaseTime;
	private int purchaseState;
	private boolean autoRenewing;
	private boolean acknowledged;
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to that list show
	 * through this field.
	 */
	private List productIds;
	/**
	 * A single product id kept beside the list; the setters do not keep the two in step.
	 */
	private String productId;
	private String signature;

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * The token is the value this class hands back out; its setter stores whatever it is given,
	 * null included.
	 */
	public String getPurchaseToken() {
		return purchaseToken;
	}

	public void setPurchaseToken(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}

	public void setPurchaseTime(long purchaseTime) {
		this.purchaseTime = purchaseTime;
	}

	public void setPurchaseState(int purchaseState) {
		this.purchaseState = purchaseState;
	}

	public void setAutoRenewing(boolean autoRenewing) {
		this.autoRenewing = autoRenewing;
	}

	public void setAcknowledged(boolean acknowledged) {
		this.acknowledged = acknowledged;
	}

	public void setProductIds(List productIds) {
		this.productIds = productIds;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
