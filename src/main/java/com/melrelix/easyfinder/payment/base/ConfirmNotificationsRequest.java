/*
 * Sends CONFIRM_NOTIFICATIONS under API version 1 with the given ids, and returns the REQUEST_ID
 * of the market's answer, or noRequestId when there is no answer or no id.
 */
package com.melrelix.easyfinder.payment.base;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Tells the market that the purchases of these notification ids were received.
 */
class ConfirmNotificationsRequest extends BillingRequest {
	private final String[] notifyIds;

	ConfirmNotificationsRequest(InAppBillingService service, int startId, String[] notifyIds) {
		super(service, startId);
		this.notifyIds = notifyIds;
	}

	@Override
	protected long executeRemote() throws RemoteException {
		Bundle request = makeBundle("CONFIRM_NOTIFICATIONS", 1);
		request.putStringArray("NOTIFY_IDS", notifyIds);
		Bundle response = service.billingService.sendBillingRequest(request);
		// No response bundle means no request id to report.
		if (response == null) {
			return BillingConstants.noRequestId;
		}
		return response.getLong("REQUEST_ID", BillingConstants.noRequestId);
	}
}
