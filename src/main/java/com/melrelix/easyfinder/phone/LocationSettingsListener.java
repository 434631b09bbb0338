/*
 * OK-button listener for the locate dialog. It saves the checkbox state, opens the system location
 * source settings with request code 0, and closes the dialog. When the user comes back,
 * PhoneLocateActivity.onActivityResult starts the location lookup whatever the result.
 */
package com.melrelix.easyfinder.phone;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.melrelix.easyfinder.smart.SmartSettings;

class LocationSettingsListener implements View.OnClickListener {

	final PhoneLocateActivity activity;
	final CheckBox checkBox;
	final Dialog dialog;

	LocationSettingsListener(PhoneLocateActivity activity, CheckBox checkBox, Dialog dialog) {
		this.activity = activity;
		this.checkBox = checkBox;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		SmartSettings.setLocateDialogShown(activity.getApplicationContext(), checkBox.isChecked());
		Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		activity.startActivityForResult(intent, 0);
		dialog.dismiss();
	}

}
