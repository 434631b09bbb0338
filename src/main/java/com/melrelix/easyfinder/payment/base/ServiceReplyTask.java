package com.melrelix.easyfinder.payment.base;

/**
 * Tells the purchase observer a purchase state, off the caller's thread.
 */
class ServiceReplyTask implements Runnable {
	final InAppBillingService service;
	final PurchaseState state;

	ServiceReplyTask(InAppBillingService service, PurchaseState state) {
		this.service = service;
		this.state = state;
	}

	@Override
	public void run() {
		if (InAppBillingService.purchaseObserver != null) {
			InAppBillingService.purchaseObserver.onPaymentError(state);
		}
	}
}
