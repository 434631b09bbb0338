/*
 * A click on any dialog button opens MainActivity, cancels the notification whose id was given at
 * construction, and finishes the DialogActivity, in that order.
 */
package com.melrelix.easyfinder.common;

import android.content.DialogInterface;
import android.content.Intent;

import com.melrelix.android.NotificationHelper;
import com.melrelix.easyfinder.ui.MainActivity;

class DialogClickListener implements DialogInterface.OnClickListener {

	final DialogActivity activity;
	final int notificationId;

	DialogClickListener(DialogActivity activity, int notificationId) {
		this.activity = activity;
		this.notificationId = notificationId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
		NotificationHelper.cancelNotification(activity, notificationId);
		activity.finish();
	}
}
