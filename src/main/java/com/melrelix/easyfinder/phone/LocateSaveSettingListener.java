/*
 * Cancel-button listener for the locate dialog. It saves the checkbox state as the dialog-shown
 * setting, then calls LocationUtils.locateIfStale with the activity's locationHandler, so results
 * reach LocateHandler. Finally it closes the dialog.
 */
package com.melrelix.easyfinder.phone;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.melrelix.easyfinder.location.LocationUtils;
import com.melrelix.easyfinder.smart.SmartSettings;

class LocateSaveSettingListener implements View.OnClickListener {

	final PhoneLocateActivity activity;
	final CheckBox checkBox;
	final Dialog dialog;

	LocateSaveSettingListener(PhoneLocateActivity activity, CheckBox checkBox, Dialog dialog) {
		this.activity = activity;
		this.checkBox = checkBox;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		SmartSettings.setLocateDialogShown(activity.getApplicationContext(), checkBox.isChecked());
		LocationUtils.locateIfStale(activity.getApplicationContext(), activity.locationHandler);
		dialog.dismiss();
	}

}
