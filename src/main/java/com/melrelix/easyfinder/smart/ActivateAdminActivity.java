/*
 * Walks the user through granting this app device administrator rights, then passes them on to the
 * screen-lock step or the map. The activate button sends the system add-admin request naming
 * AdminReceiver, and onActivityResult handles the reply: a granted result with no secure lock
 * opens SetScreenLockActivity. Whenever admin is active and a secure lock exists, it opens
 * SmartMapActivity unless that is already running. In that case it also turns on the finder, lock
 * and alarm settings the first time and marks protection ready. onCreate must set adminComponent
 * and devicePolicyManager before any click or result uses them.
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

public class ActivateAdminActivity extends Activity implements View.OnClickListener {
	/**
	 * Matched in onActivityResult; any other request code skips the switch but still reaches the
	 * completion check below it.
	 */
	private static final int REQUEST_ENABLE_DEVICE_ADMIN = 1;
	private ComponentName adminComponent;
	private DevicePolicyManager devicePolicyManager;
	private Context appContext;
	
	private void requestAdminActivation(){
		Intent adminIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
	    adminIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
	    adminIntent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.auto_active_description));
	    // The explanation string is shown on the system admin screen; the toast is raised as that
	    // screen opens.
	    startActivityForResult(adminIntent, REQUEST_ENABLE_DEVICE_ADMIN);
	    Toast.makeText(getApplicationContext(), R.string.auto_active_toast, Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
			case REQUEST_ENABLE_DEVICE_ADMIN:
				// Only a granted result moves on; on a cancel this activity stays open so the user
				// can press the button again.
				if (resultCode == Activity.RESULT_OK) {
					if(!CommonUtils.hasSecureLock(getApplicationContext())){
						Intent setPasswordIntent = new Intent(this, SetScreenLockActivity.class);
				        startActivity(setPasswordIntent);
					}
		            // finish() does not end this call, so the completion check below still runs
		            // right after.
		            finish();
		        }
			break;
		}
		
		// Admin is active and a screen lock is set: finish the setup
		if(devicePolicyManager.isAdminActive(adminComponent) && CommonUtils.hasSecureLock(getApplicationContext())){
			// The map is started only when it is not already running, so it is not opened a second
			// time.
			if(!SmartSettings.isSmartMapRunning(getApplicationContext())){
				Intent smartFinderIntent = new Intent(this, SmartMapActivity.class);
				startActivity(smartFinderIntent);
			}
			finish();
			
			// The three features and the event are switched on only while the finder is off, but
			// protection is marked ready on every pass.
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
			case R.id.btn_activate:
				requestAdminActivation();
				break;
			case R.id.navi_go_up:
				finish();
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activate_admin);
		
		appContext = getApplicationContext();		
		// Every admin request and isAdminActive check here refers to this AdminReceiver component.
		adminComponent = new ComponentName(getApplicationContext(), AdminReceiver.class);
		devicePolicyManager = (DevicePolicyManager)getSystemService(DEVICE_POLICY_SERVICE);
		
		// Initialize title bar
		((TextView)findViewById(R.id.text_activity_title)).setText(R.string.smart_finder_title);
		
		findViewById(R.id.navi_go_up).setOnClickListener(this);
		findViewById(R.id.btn_activate).setOnClickListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with endSession in onStop, so each visible span of the screen is one tracker
		// session.
		EventTracker.startSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventTracker.endSession(this);
	}
}
