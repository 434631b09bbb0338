/*
 * Base of the market billing requests. A subclass's executeRemote sends one bundle through
 * service.billingService and returns the market's request id. executeOrQueue runs the request at
 * once when the service is bound. Otherwise it starts a bind and adds the request to
 * InAppBillingService.pendingRequests, or, if the bind fails, reports RESULT_SERVICE_UNAVAILABLE
 * to onResult.
 */
package com.melrelix.easyfinder.payment.base;

import android.os.Bundle;
import android.os.RemoteException;

import com.melrelix.easyfinder.core.LogUtil;

/**
 * One request to the market billing service: run at once when the service is bound, otherwise
 * queued until InAppBillingService is connected.
 */
abstract class BillingRequest {
	protected final InAppBillingService service;
	private final int startId;
	protected long requestId;

	BillingRequest(InAppBillingService service, int startId) {
		this.service = service;
		this.startId = startId;
	}

	int getStartId() {
		return startId;
	}

	boolean executeOrQueue() {
		if (tryExecute()) {
			return true;
		}
		// Returns false only when neither running nor binding works.
		if (service.bindToMarketService()) {
			InAppBillingService.pendingRequests.add(this);
			return true;
		}
		onResult(ResponseCode.RESULT_SERVICE_UNAVAILABLE);
		return false;
	}

	boolean tryExecute() {
		if (service.billingService == null) {
			return false;
		}
		try {
			requestId = executeRemote();
			// Only ids of 0 or more are kept in requestCallbacks, under that id.
			if (requestId >= 0) {
				InAppBillingService.requestCallbacks.put(requestId, this);
			}
			return true;
		} catch (RemoteException e) {
			LogUtil.error("Payment", "" + e);
			// Clearing the connection makes tryExecute return false, so executeOrQueue binds
			// again.
			service.billingService = null;
			return false;
		}
	}

	protected Bundle makeBundle(String method, int apiVersion) {
		Bundle bundle = new Bundle();
		bundle.putString("BILLING_REQUEST", method);
		bundle.putInt("API_VERSION", apiVersion);
		bundle.putString("PACKAGE_NAME", service.getApplicationContext().getPackageName());
		return bundle;
	}

	protected abstract long executeRemote() throws RemoteException;

	protected void onResult(ResponseCode result) {
	}
}
