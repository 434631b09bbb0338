package com.melrelix.easyfinder.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * The waiting dialog of a request: a spinner with a message. Cancelling it sends message 5 to the
 * handler.
 */
public class HandlerProgressDialog extends ProgressDialog {

	private HandlerProgressDialog(Activity activity) {
		super(activity);
	}

	public static HandlerProgressDialog create(Activity activity, String message, final Handler handler) {
		HandlerProgressDialog dialog = new HandlerProgressDialog(activity);
		dialog.setMessage(message);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				CommonUtils.sendMessage(handler, 5);
			}
		});
		dialog.show();
		return dialog;
	}
}
