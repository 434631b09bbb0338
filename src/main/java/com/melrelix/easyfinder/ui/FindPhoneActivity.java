/*
 * Find-my-phone menu. Each row opens its feature screen (locate, alarm, message or lock) and logs
 * an event, and the SIM change row toggles an alert setting. Turning the SIM alert on or off is
 * saved only when both a security number and an alarm message exist in the antilost preferences;
 * otherwise the matching setup dialog opens instead. onCreate logs the current SIM alert state as
 * 2 when enabled and 1 when disabled.
 */
package com.melrelix.easyfinder.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.phone.PhoneAlarmActivity;
import com.melrelix.easyfinder.phone.PhoneLocateActivity;
import com.melrelix.easyfinder.phone.PhoneLockActivity;
import com.melrelix.easyfinder.phone.ShowMessageActivity;
import com.melrelix.easyfinder.setting.ReportNumberDialog;
import com.melrelix.easyfinder.setting.ReportSMSDialog;
import com.melrelix.easyfinder.smart.SmartSettings;
import com.melrelix.easyfinder.core.NqLogger;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.SettingKey;

public class FindPhoneActivity extends Activity implements View.OnClickListener {
	private PrefStore config;
	private Context context;
	private CheckBox simChangeCheckBox;

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.navi_go_up:
				finish();
				break;
			case R.id.layout_find_phone:
				Intent intent = new Intent(getApplicationContext(), PhoneLocateActivity.class);
				startActivity(intent);
					NqLogger.logEvent("1501");
					EventTracker.logEvent(context, "1501");
				break;
			case R.id.layout_sound_alarm:
				intent = new Intent(getApplicationContext(), PhoneAlarmActivity.class);
				startActivity(intent);
					NqLogger.logEvent("1502");
					EventTracker.logEvent(context, "1502");
				break;
			case R.id.layout_show_message:
				intent = new Intent(getApplicationContext(), ShowMessageActivity.class);
				startActivity(intent);
					NqLogger.logEvent("1503");
					EventTracker.logEvent(context, "1503");
				break;
			case R.id.layout_lock_phone:
				intent = new Intent(getApplicationContext(), PhoneLockActivity.class);
				startActivity(intent);
					NqLogger.logEvent("1504");
					EventTracker.logEvent(context, "1504");
				break;
			case R.id.sim_change_button:
			case R.id.layout_sim_change:
				// Tapping the row flips the checkbox here, while tapping the checkbox itself has
				// already flipped it, so both paths reach the code below with the new checked
				// state.
				if (v.getId() == R.id.layout_sim_change) {
					simChangeCheckBox.setChecked(!simChangeCheckBox.isChecked());
				}
				
				// SIM change alert needs both a security number and an alarm message
				final String encryptedSecurityNumber = config.getEncryptedString(SettingKey.securitynum);
				final String messageName = config.getString(SettingKey.antilost_message_name);
				// The event code follows the new checked state: 1509 when checked, 1510 when
				// unchecked.
				final String eventId = simChangeCheckBox.isChecked()?"1509":"1510";
				NqLogger.logEvent(eventId);
				EventTracker.logEvent(getApplicationContext(), eventId);
				// The security number is checked first, so with both values missing only
				// ReportNumberDialog (type 3) opens; ReportSMSDialog (type 4) opens only when the
				// number exists but the message does not.
				if (encryptedSecurityNumber.equals("")) {
					intent = new Intent(context, ReportNumberDialog.class);
					intent.putExtra("type", 3);
					startActivity(intent);
				}else if (messageName.equals("")) {
					intent = new Intent(context, ReportSMSDialog.class);
					intent.putExtra("type", 4);
					startActivity(intent);
				} else {
					// The checkbox already holds this state, so the effective step is storing the
					// choice in SmartSettings; 1511 is logged only when the alert is turned on.
					if (simChangeCheckBox.isChecked()) {
						simChangeCheckBox.setChecked(true);
						SmartSettings.setSimChangeEnabled(context, true);
						NqLogger.logEvent("1511");
						EventTracker.logEvent(getApplicationContext(), "1511");
					} else {
						simChangeCheckBox.setChecked(false);
						SmartSettings.setSimChangeEnabled(context, false);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_my_phone);

		context = getApplicationContext();
		
		findViewById(R.id.navi_go_up).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.text_activity_title);
		title.setText(R.string.find_my_phone);
		
		findViewById(R.id.layout_find_phone).setOnClickListener(this);
		findViewById(R.id.layout_sound_alarm).setOnClickListener(this);
		findViewById(R.id.layout_show_message).setOnClickListener(this);
		findViewById(R.id.layout_lock_phone).setOnClickListener(this);
		findViewById(R.id.layout_sim_change).setOnClickListener(this);
		
		simChangeCheckBox = (CheckBox) findViewById(R.id.sim_change_button);
		simChangeCheckBox.setOnClickListener(this);
		
		// config is assigned after the listeners are wired, but clicks can only arrive once
		// onCreate has returned.
		config = PrefsRegistry.getInstance2(this).antilostPrefs;
		
		NqLogger.logInt("1500", SmartSettings.isSimChangeEnabled(context)?2:1);
		EventTracker.logEvent(context, "1500", SmartSettings.isSimChangeEnabled(context)?"2":"1");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		EventTracker.endSession(FindPhoneActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventTracker.startSession(this);
		
		// Each return to the screen resyncs the checkbox with the stored setting, which undoes a
		// toggle that was not saved because setup was still missing.
		simChangeCheckBox.setChecked(SmartSettings.isSimChangeEnabled(context));
	}
}
