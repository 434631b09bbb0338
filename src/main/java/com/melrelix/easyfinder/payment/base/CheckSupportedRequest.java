/*
 * Sends CHECK_BILLING_SUPPORTED for one API version. On RESULT_OK it records in payPrefs that
 * in-app payment is supported and at which version. The answer is read straight from the response
 * bundle, so it always returns BillingConstants.noRequestId.
 */
package com.melrelix.easyfinder.payment.base;

import android.os.Bundle;
import android.os.RemoteException;

import com.melrelix.easyfinder.core.PaymentKey;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;

/**
 * Asks the market whether billing of the given API version (2: subscriptions) is supported, and
 * stores the answer that the payment requests report.
 */
class CheckSupportedRequest extends BillingRequest {
	private final int version;

	CheckSupportedRequest(InAppBillingService service, int version) {
		super(service, -1);
		this.version = version;
	}

	@Override
	protected long executeRemote() throws RemoteException {
		Bundle request = makeBundle("CHECK_BILLING_SUPPORTED", version);
		// Version 2 asks about subscriptions, which the market expects as ITEM_TYPE "subs".
		if (version == 2) {
			request.putString("ITEM_TYPE", "subs");
		}
		Bundle response = service.billingService.sendBillingRequest(request);
		// A null or non-OK answer writes nothing, so flags stored earlier stay as they were.
		if (response != null
				&& ResponseCode.fromIndex(response.getInt("RESPONSE_CODE")) == ResponseCode.RESULT_OK) {
			PrefStore prefs = PrefsRegistry.getInstance2(service.getApplicationContext()).payPrefs;
			prefs.setBoolean(PaymentKey.isSupportInAppPayment, true);
			prefs.setInt(PaymentKey.isSupportInAppPaymentVersion, version);
		}
		return BillingConstants.noRequestId;
	}
}
