package com.melrelix.easyfinder.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.melrelix.easyfinder.smart.SmartFeatures;
import com.melrelix.easyfinder.util.EventLogger;
import com.melrelix.easyfinder.util.nq.AppComponents;
import com.melrelix.easyfinder.util.nq.PreferenceKey;
import com.melrelix.easyfinder.util.nq.PreferenceStore;
import com.melrelix.easyfinder.util.nq.StatusKey;

/**
 * Fires at most one low-power alert for each time the battery reaches level 10 without charging.
 */
public class BatteryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		EventLogger.debug("BatteryReceiver", "intent:" + intent.getAction());
		
		// The raw EXTRA_LEVEL is compared to 10 without EXTRA_SCALE, and a missing extra reads as
		// 0.
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
		PreferenceStore settings = AppComponents.getInstance(context).statusPreferences;
		// This flag lives in status preferences so the once-only rule holds across separate
		// broadcasts and process restarts.
		boolean powerLow = settings.getBoolean(StatusKey.powerLowNotified, false);
		EventLogger.debug("BatteryReceiver", "battery level:" + level);
		EventLogger.debug("BatteryReceiver", "battery status:" + status);
		EventLogger.debug("BatteryReceiver", "powerLow:" + powerLow);
		
		if (SmartFeatures.isLowPowerAlertEnabled(context) && 10 == level && BatteryManager.BATTERY_STATUS_CHARGING != status && !powerLow) {
			// The flag is set before the service starts, so a repeated broadcast at level 10
			// cannot start a second alert.
			settings.putBoolean(StatusKey.powerLowNotified, true);
			
			EventLogger.debug("BatteryReceiver", "battery startservice");
			// remember when the battery ran low
			AppComponents.getInstance(context).preferences.putLong(PreferenceKey.no_power_time, System.currentTimeMillis());
			Intent mainIntent = MainService.createIntent(context, 29);
			context.startService(mainIntent);
		}
		
		// Any level other than exactly 10 rearms the alert. If the level skips past 10 between
		// broadcasts, no alert fires.
		if (10 != level) {
			settings.putBoolean(StatusKey.powerLowNotified, false);
		}
	}

}
