/*
 * Asks the user to set a screen lock and, once one exists, completes the smart finder setup. When
 * admin is active, the button raises the required password quality to SOMETHING before opening the
 * system new-password screen. On return it drops the requirement back to UNSPECIFIED, so the
 * requirement only lasts for this step. It then runs the same completion check as
 * ActivateAdminActivity: with admin active and a secure lock it opens the map if needed, enables
 * the features the first time and marks protection ready.
 */
package com.melrelix.easyfinder.smart;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.LogUtil;

public class SetScreenLockActivity extends Activity implements View.OnClickListener {
	/**
	 * Matched in onActivityResult, where the password requirement raised by requestPasswordSetup
	 * is removed again.
	 */
	private static final int REQUEST_SET_NEW_PASSWORD = 2;
	private ComponentName adminComponent;
	private DevicePolicyManager devicePolicyManager;
	private Context appContext;
	
	private void requestPasswordSetup(){
		// setPasswordQuality throws SecurityException unless adminComponent is an active admin, so
		// it is set only then. A quality of SOMETHING makes the system screen demand some lock
		// instead of none.
		if(devicePolicyManager.isAdminActive(adminComponent))
			devicePolicyManager.setPasswordQuality(adminComponent, DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
		// The string is the value of DevicePolicyManager.ACTION_SET_NEW_PASSWORD, which opens the
		// system lock setup screen.
		Intent chooseIntent = new Intent("android.app.action.SET_NEW_PASSWORD");
		startActivityForResult(chooseIntent, REQUEST_SET_NEW_PASSWORD);
		Toast.makeText(getApplicationContext(), R.string.auto_set_password_toast, Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
			case REQUEST_SET_NEW_PASSWORD:
				// Runs whatever the resultCode is, so a cancelled setup also clears the quality
				// set before the screen opened.
				if(devicePolicyManager.isAdminActive(adminComponent))
					devicePolicyManager.setPasswordQuality(adminComponent, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
			break;
		}
		
		// If the user backed out without setting a lock, hasSecureLock is false and this screen
		// stays open for another try.
		if(devicePolicyManager.isAdminActive(adminComponent) && CommonUtils.hasSecureLock(getApplicationContext())){
			if(!SmartSettings.isSmartMapRunning(getApplicationContext())){
				Intent smartFinderIntent = new Intent(this, SmartMapActivity.class);
				startActivity(smartFinderIntent);
			}
			// finish() does not end this call, so the settings updates below still run.
			finish();
			
			// Only while the finder is off are the features switched on and the event logged;
			// protection ready is set on every pass.
			if(!SmartSettings.isSmartFinderEnabled(getApplicationContext())){
				SmartSettings.setSmartFinderEnabled(getApplicationContext(), true);
				SmartSettings.setSmartLockEnabled(getApplicationContext(), true);
				SmartSettings.setSmartAlarmEnabled(getApplicationContext(), true);
				EventTracker.logEvent(appContext, "11201");
    			LogUtil.debug("Flurry", "11201");
			}
			SmartSettings.setProtectionReady(getApplicationContext(), true);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_setting:
				requestPasswordSetup();
				break;
			case R.id.navi_go_up:
				finish();
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_screen_lock);
		
		appContext = getApplicationContext();
		// Same AdminReceiver component as the activation screen, so isAdminActive checks the admin
		// granted there.
		adminComponent = new ComponentName(getApplicationContext(), AdminReceiver.class);
		devicePolicyManager = (DevicePolicyManager)getSystemService(DEVICE_POLICY_SERVICE);
		
		// Initialize title bar
		((TextView)findViewById(R.id.text_activity_title)).setText(R.string.smart_finder_title);
		
		findViewById(R.id.navi_go_up).setOnClickListener(this);
		findViewById(R.id.btn_setting).setOnClickListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EventTracker.startSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventTracker.endSession(this);
	}
}
