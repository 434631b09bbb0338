/*
 * Uses the same two labels as PaymentClickListener but logs a different event for each. It closes
 * the dialog without starting any payment.
 */
package com.melrelix.easyfinder.smart;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.NqLogger;

class WipeTrackingClickListener implements OnClickListener {

	final SmartFinderActivity activity;
	final Dialog dialog;
	final String label;
	WipeTrackingClickListener(SmartFinderActivity activity,String label,Dialog dialog) {
		this.activity = activity;
		this.label = label;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// A label matching neither string logs nothing, and the dialog is dismissed either way.
		if (label.equals(activity.getString(R.string.wipe_data))) {
			NqLogger.logEvent("1420");
			EventTracker.logEvent(activity.getApplicationContext(), "1420");
		} else if (label.equals(activity.getString(R.string.whole_day_tracking))){
			NqLogger.logEvent("1418");
			EventTracker.logEvent(activity.getApplicationContext(), "1418");
		}
		dialog.dismiss();
	}
	
}
