/*
 * Click handler that unticks both the locate and snapshot toggles and closes the dialog. This is
 * the same toggle change CheckboxCancelListener makes when the dialog is cancelled.
 */
package com.melrelix.easyfinder.smart;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

class UncheckDismissListener implements OnClickListener {

	final SmartFinderActivity activity;
	final Dialog dialog;
	UncheckDismissListener(SmartFinderActivity activity,Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		activity.locateButton.setChecked(false);
		activity.snapshootButton.setChecked(false);
		dialog.dismiss();
	}
	
}
