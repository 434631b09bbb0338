/*
 * Forwards three market billing broadcasts to InAppBillingService as service starts, copying the
 * extras each one carries. Any other action is ignored. The notify broadcast is renamed to the
 * service's purchase-information action, and the other two keep their own action.
 */
package com.melrelix.easyfinder.payment.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the market's billing broadcasts and hands them to InAppBillingService.
 */
public class BillingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Intent service = new Intent(context, InAppBillingService.class);
		// The notify broadcast carries only a notification id, so the service is sent to fetch the
		// purchase information for that id.
		if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
			service.setAction("com.netqin.billing.GET_PURCHASE_INFORMATION");
			service.putExtra("notification_id", intent.getStringExtra("notification_id"));
		} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
			service.setAction(action);
			service.putExtra("inapp_signed_data", intent.getStringExtra("inapp_signed_data"));
			service.putExtra("inapp_signature", intent.getStringExtra("inapp_signature"));
		} else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
			service.setAction(action);
			service.putExtra("request_id", intent.getLongExtra("request_id", -1L));
			// When the extras are missing, request_id becomes −1 and response_code becomes
			// RESULT_ERROR's ordinal, so the broadcast is reported as an error.
			service.putExtra("response_code", intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal()));
		} else {
			// Returning here keeps unknown actions from starting the service.
			return;
		}
		context.startService(service);
	}
}
