package com.melrelix.easyfinder.service;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.setting.InvalidDialog;
import com.melrelix.easyfinder.smart.AdminReceiver;
import com.melrelix.easyfinder.smart.SmartSettings;

/**
 * Runnable that switches off smart finder and gives up device-admin rights when the active
 * lock-screen password quality is below PASSWORD_QUALITY_SOMETHING.
 */
class PasswordCheckTask implements Runnable {
	final MainService service;
	 
	PasswordCheckTask(MainService service){
		this.service = service;
	}
	@Override
	public void run() {
		DevicePolicyManager dpm = (DevicePolicyManager) service.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(MainService.appContext, AdminReceiver.class);
		// The current quality is passed to the service on every run, whether or not the check
		// below fires.
		MainService.handlePasswordQuality(service, CommonUtils.getActivePasswordQuality(MainService.appContext));
		// Acts only while smart finder is enabled; once this block turns the setting off, later
		// runs skip it.
		if(CommonUtils.getActivePasswordQuality(MainService.appContext) < DevicePolicyManager.PASSWORD_QUALITY_SOMETHING && 
				SmartSettings.isSmartFinderEnabled(MainService.appContext)) {
			Intent intent = new Intent(MainService.appContext, InvalidDialog.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			MainService.appContext.startActivity(intent);
			
			EventTracker.logEvent(service.getApplicationContext(), "1402", "3");
			
			SmartSettings.setSmartFinderEnabled(MainService.appContext, false);
			// A failed admin removal is only logged; the setting has already been turned off
			// above.
			try{
				dpm.removeActiveAdmin(admin);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
