/*
 * When the dialog is cancelled, unticks the contacts backup toggle on the activity so it does not
 * stay checked after the user backs out.
 */
package com.melrelix.easyfinder.smart;

import android.content.DialogInterface;

class SwitchCancelListener implements DialogInterface.OnCancelListener {

	final SmartFinderActivity activity;
	SwitchCancelListener(SmartFinderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.backupContactsButton.setChecked(false);
	}

}
