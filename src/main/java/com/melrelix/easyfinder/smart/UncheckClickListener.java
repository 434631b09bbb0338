/*
 * Logs an analytics event, unticks the contacts backup toggle on the activity and then closes the
 * dialog.
 */
package com.melrelix.easyfinder.smart;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.NqLogger;

class UncheckClickListener implements OnClickListener {

	final SmartFinderActivity activity;
	final Dialog dialog;
	UncheckClickListener(SmartFinderActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		NqLogger.logEvent("1428");
		EventTracker.logEvent(activity.getApplicationContext(), "1428");
		activity.backupContactsButton.setChecked(false);
		dialog.dismiss();
	}
	
}
