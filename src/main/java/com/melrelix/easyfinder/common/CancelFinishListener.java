package com.melrelix.easyfinder.common;

import android.content.DialogInterface;

import com.melrelix.android.NotificationHelper;

/**
 * Closing DialogActivity's dialog clears its notification and ends the activity.
 */
class CancelFinishListener implements DialogInterface.OnCancelListener {

	final DialogActivity activity;
	final int notificationId;

	CancelFinishListener(DialogActivity activity, int notificationId) {
		this.activity = activity;
		this.notificationId = notificationId;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		NotificationHelper.cancelNotification(activity, notificationId);
		activity.finish();
	}
}
