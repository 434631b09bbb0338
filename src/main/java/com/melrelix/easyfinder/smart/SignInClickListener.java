/*
 * Logs an analytics event, opens the sign-in choice screen and then closes the dialog.
 */
package com.melrelix.easyfinder.smart;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.melrelix.easyfinder.account.ui.SignInChoiceActivity;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.NqLogger;

class SignInClickListener implements OnClickListener {

	final SmartFinderActivity activity;
	final Dialog dialog;
	SignInClickListener(SmartFinderActivity activity,Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		NqLogger.logEvent("1427");
		EventTracker.logEvent(activity.getApplicationContext(), "1427");
		// The intent is built from the application context but started from the activity, so no
		// new-task flag is needed.
		Intent intent = new Intent(activity.getApplicationContext(),SignInChoiceActivity.class);
		intent.putExtra("FromActivity", 3);
		activity.startActivity(intent);
		dialog.dismiss();
	}
	
}
