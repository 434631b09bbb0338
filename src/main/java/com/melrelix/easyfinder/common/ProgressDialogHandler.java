package com.melrelix.easyfinder.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * ProgDlgActivity's handler. By what: 4 closes the loading dialog, 5 reports it cancelled
 * (onPreShow), 6 shows the progress dialog, 7 starts its bar again, 8 sets the bar's maximum to
 * arg1, 9 its progress to arg1, 10 closes it, 11 reports it cancelled (onPostShow), 12 hands the
 * message to the activity's handleMessage; anything else goes to handleDelayedMessage.
 */
class ProgressDialogHandler extends Handler {

	final ProgDlgActivity owner;

	ProgressDialogHandler(ProgDlgActivity owner) {
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		TextProgressDialog progress = owner.progressDialog;
		switch (msg.what) {
		case 4:
			if (owner.loadingDialog != null) {
				owner.loadingDialog.dismiss();
				owner.loadingDialog = null;
			}
			break;
		case 5:
			owner.onPreShow();
			break;
		case 6:
			if (progress != null && !owner.isDestroyed) {
				progress.show();
			}
			break;
		case 7:
			if (progress != null) {
				progress.getProgressBar().setProgress(0);
			}
			break;
		case 8:
			if (progress != null) {
				progress.getProgressBar().setMax(msg.arg1);
				progress.getProgressBar().setProgress(0);
				progress.getLeftView().setText(owner.statusText);
			}
			break;
		case 9:
			if (progress != null) {
				progress.getProgressBar().setProgress(msg.arg1);
				progress.getLeftView().setText(owner.statusText);
			}
			owner.onProgressChanged(msg.arg1);
			break;
		case 10:
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			break;
		case 11:
			owner.onPostShow();
			break;
		case 12:
			owner.handleMessage(msg);
			break;
		default:
			owner.handleDelayedMessage(msg);
			break;
		}
	}
}
