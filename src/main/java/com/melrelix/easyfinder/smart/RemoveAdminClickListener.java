/*
 * Turns smart finder off and removes this app's device-admin rights, then refreshes the activity's
 * checkboxes and text colours and closes the dialog.
 */
package com.melrelix.easyfinder.smart;

import android.app.Dialog;
import android.view.View;

class RemoveAdminClickListener implements View.OnClickListener {
	final SmartFinderActivity activity;
	final Dialog dialog;
	RemoveAdminClickListener(SmartFinderActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		activity.setControlsEnabled(false);
		activity.setSmartFinderEnabled(false);
		activity.refreshCheckBoxes();
		// Any exception from removing the admin is printed and swallowed, so the text colours are
		// still refreshed and the dialog still closes.
		try {
			activity.devicePolicyManager.removeActiveAdmin(activity.adminComponent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.refreshTextColors();
		dialog.dismiss();
	}
	
}
