package com.melrelix.easyfinder.common;

import android.content.DialogInterface;

/**
 * "No" on the yes/no prompt clears its notification and ends the activity.
 */
class ClickFinishListener extends CancelFinishListener implements DialogInterface.OnClickListener {

	ClickFinishListener(DialogActivity activity, int notificationId) {
		super(activity, notificationId);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		onCancel(dialog);
	}
}
