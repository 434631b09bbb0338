package com.melrelix.easyfinder.common;

import android.content.DialogInterface;

/**
 * "Yes" on the yes/no prompt opens the subscription in MainActivity.
 */
class ButtonClickListener implements DialogInterface.OnClickListener {

	final DialogActivity activity;
	final int notificationId;

	ButtonClickListener(DialogActivity activity, int notificationId) {
		this.activity = activity;
		this.notificationId = notificationId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startSubscribeAndFinish(notificationId);
	}
}
