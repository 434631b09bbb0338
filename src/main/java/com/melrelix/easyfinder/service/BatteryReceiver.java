/*
 * Reacts to battery broadcasts by starting MainService with code 29 when the level is exactly 10,
 * the battery is not charging and the low-power alert setting is on. The powerLowNotified flag in
 * the antilost prefs stops repeated broadcasts at level 10 from starting the service again. The
 * flag is cleared as soon as the level is anything other than 10.
 */
package com.melrelix.easyfinder.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.SettingKey;
import com.melrelix.easyfinder.smart.SmartSettings;


public class BatteryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.debug("BatteryReceiver", "intent:" + intent.getAction());
		
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
		PrefStore settings = PrefsRegistry.getInstance(context).antilostPrefs;
		boolean powerLow = settings.getBooleanOr(SettingKey.powerLowNotified, false);
		LogUtil.debug("BatteryReceiver", "battery level:" + level);
		LogUtil.debug("BatteryReceiver", "battery status:" + status);
		LogUtil.debug("BatteryReceiver", "powerLow:" + powerLow);
		
		// Example: levels 11, 10, 10, 9, 10 without charging start the service only at the first
		// 10. They start it again at the last 10, because level 9 cleared the flag. A missing
		// level extra reads as 0 and never matches.
		if (SmartSettings.isLowPowerAlertEnabled(context) && 10 == level && BatteryManager.BATTERY_STATUS_CHARGING != status && !powerLow) {
			settings.setBoolean(SettingKey.powerLowNotified, true);
			
			LogUtil.debug("BatteryReceiver", "battery startservice");
			// remember when the battery ran low
			PrefsRegistry.getInstance(context).antilostPrefs.setLong(SettingKey.no_power_time, System.currentTimeMillis());
			Intent mainIntent = MainService.createIntent(context, 29);
			context.startService(mainIntent);
		}
		
		if (10 != level) {
			settings.setBoolean(SettingKey.powerLowNotified, false);
		}
	}

}
