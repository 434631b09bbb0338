package com.melrelix.easyfinder.common;

/**
 * Cancelling the yes/no prompt clears its notification and ends the activity.
 */
class DialogCancelFinishListener extends CancelFinishListener {

	DialogCancelFinishListener(DialogActivity activity, int notificationId) {
		super(activity, notificationId);
	}
}
