/*
 * Click listener that finishes the alarm screen it was created with.
 */
package com.melrelix.easyfinder.phone;

import android.view.View;

class AlarmFinishListener implements View.OnClickListener {

	final PhoneAlarmActivity activity;

	AlarmFinishListener(PhoneAlarmActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
