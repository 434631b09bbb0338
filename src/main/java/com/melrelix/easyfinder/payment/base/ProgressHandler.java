package com.melrelix.easyfinder.payment.base;

import android.os.Handler;
import android.os.Message;

/**
 * Handed to the payment service by ProgressActivity; the service sends the payment's result here,
 * and the activity reports it back and closes.
 */
class ProgressHandler extends Handler {
	final ProgressActivity activity;

	ProgressHandler(ProgressActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		activity.finishWithResult(message.what);
	}
}
