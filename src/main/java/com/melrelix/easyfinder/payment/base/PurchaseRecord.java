package com.melrelix.easyfinder.payment.base;

/**
 * One order of a verified purchase-state reply of the market.
 */
class PurchaseRecord {
	public PurchaseState purchaseState;
	public String notificationId;
	public String productId;
	public String orderId;
	public long purchaseTime;
	public String developerPayload;

	PurchaseRecord(PurchaseState purchaseState, String notificationId, String productId, String orderId,
			long purchaseTime, String developerPayload) {
		this.purchaseState = purchaseState;
		this.notificationId = notificationId;
		this.productId = productId;
		this.orderId = orderId;
		this.purchaseTime = purchaseTime;
		this.developerPayload = developerPayload;
	}
}
