/*
 * Sends GET_PURCHASE_INFORMATION with the notified ids and a new nonce, and returns the market's
 * REQUEST_ID, or noRequestId when there is none.
 */
package com.melrelix.easyfinder.payment.base;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Asks the market for the purchase states of the notified ids; the answer comes back by broadcast.
 */
class GetPurchaseInfoRequest extends BillingRequest {
	private final String[] notifyIds;
	private long nonce;

	GetPurchaseInfoRequest(InAppBillingService service, int startId, String[] notifyIds) {
		super(service, startId);
		this.notifyIds = notifyIds;
	}

	@Override
	protected long executeRemote() throws RemoteException {
		// A fresh nonce is made on each execution, and the request carries it.
		nonce = InAppSecurity.generateNonce();
		Bundle request = makeBundle("GET_PURCHASE_INFORMATION", 1);
		request.putLong("NONCE", nonce);
		request.putStringArray("NOTIFY_IDS", notifyIds);
		Bundle response = service.billingService.sendBillingRequest(request);
		if (response == null) {
			// With no response bundle, the nonce just made is handed back to removeNonce.
			InAppSecurity.removeNonce(nonce);
			return BillingConstants.noRequestId;
		}
		return response.getLong("REQUEST_ID", BillingConstants.noRequestId);
	}
}
