/*
 * Click listener for the alarm test button. It logs event "1508" to both NqLogger and
 * EventTracker, then starts MainService with an intent built for code 27 that carries CMD_ALARM
 * under the AntiLostCommand extra.
 */
package com.melrelix.easyfinder.phone;

import android.content.Intent;
import android.view.View;

import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.NqLogger;
import com.melrelix.easyfinder.service.MainService;

class AlarmTestListener implements View.OnClickListener {

	final PhoneAlarmActivity activity;

	AlarmTestListener(PhoneAlarmActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		NqLogger.logEvent("1508");
		EventTracker.logEvent(activity.getApplicationContext(), "1508");
		Intent intent = MainService.createIntent(activity, 27);
		intent.putExtra("AntiLostCommand", MainService.CMD_ALARM);
		activity.startService(intent);
	}

}
