/*
 * Starts the payment flow for the activity's selected type, records an analytics event chosen by
 * the dialog's label, then dismisses the dialog.
 */
package com.melrelix.easyfinder.smart;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.NqLogger;
import com.melrelix.easyfinder.payment.net.PaymentManager;

class PaymentClickListener implements OnClickListener {

	final SmartFinderActivity activity;
	final Dialog dialog;
	final String label;
	PaymentClickListener(SmartFinderActivity activity,String label,Dialog dialog) {
		this.activity = activity;
		this.label = label;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Payment starts before the label is checked, so it runs whatever the label is.
		PaymentManager.startPaymentWithFlag(activity, activity.getApplicationContext(), activity.selectedType);
		// The label is compared with localized resource strings, so it must be the exact resource
		// text. A label matching neither logs nothing, but the dialog still closes.
		if (label.equals(activity.getString(R.string.wipe_data))) {
			NqLogger.logEvent("1419");
			EventTracker.logEvent(activity.getApplicationContext(), "1419");
		} else if (label.equals(activity.getString(R.string.whole_day_tracking))){
			NqLogger.logEvent("1417");
			EventTracker.logEvent(activity.getApplicationContext(), "1417");
		}
		dialog.dismiss();
	}
	
}
