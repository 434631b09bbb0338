/*
 * Unticks both the locate and snapshot toggles on the owning SmartFinderActivity when a dialog is
 * cancelled by the back key or a touch outside it.
 */
package com.melrelix.easyfinder.smart;

import android.content.DialogInterface;

class CheckboxCancelListener implements DialogInterface.OnCancelListener {

	final SmartFinderActivity activity;
	CheckboxCancelListener(SmartFinderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.locateButton.setChecked(false);
		activity.snapshootButton.setChecked(false);
	}

}
