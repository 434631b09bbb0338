/*
 * Settings screen that shows the report email, report number, SMS contact, screen-lock type and
 * account, plus three toggles stored through SmartSettings. onCreate inflates the layout, wires
 * every row and checkbox to onClick through initViews, then sets up the device-admin handles.
 * onClick dispatches on view id: rows flip their checkbox by hand, then act on the new state the
 * way the checkbox branch does. onResume re-reads all values from AccountHelper, the antilost
 * prefs and SmartSettings, so changes made in the dialogs and system screens that onClick opens
 * show up on return. Closing the screen starts MainService with code 22.
 */
package com.melrelix.easyfinder.ui;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrelix.android.AccountHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.account.ui.SignInChoiceActivity;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.AccountKey;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.NqLogger;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.SettingKey;
import com.melrelix.easyfinder.service.MainService;
import com.melrelix.easyfinder.setting.ReportEmailDialog;
import com.melrelix.easyfinder.setting.ReportNumberDialog;
import com.melrelix.easyfinder.setting.ReportSMSDialog;
import com.melrelix.easyfinder.smart.AdminReceiver;
import com.melrelix.easyfinder.smart.EnableSmartFinderActivity;
import com.melrelix.easyfinder.smart.SmartMapActivity;
import com.melrelix.easyfinder.smart.SmartSettings;

public class SettingActivity extends Activity implements View.OnClickListener {
	/**
	 * Together with adminComponent, checks and removes this app's device-admin status; both are
	 * null until onCreate sets them after initViews.
	 */
	private DevicePolicyManager devicePolicyManager;
	private ComponentName adminComponent;

	/**
	 * Application context captured in onCreate; the SmartSettings calls and event logging use it.
	 */
	private Context context;

	private CheckBox simCheckBox;
	/**
	 * Antilost prefs, assigned at the end of initViews; onResume and the SIM branch of onClick
	 * read the report number and SMS contact from it.
	 */
	private PrefStore settings;
	private TextView accountText;
	private ImageView accountImage;
	private TextView emailText;
	private TextView numberText;
	private TextView smsText;
	private TextView screenLockText;
	private CheckBox finderCheckBox;
	private CheckBox screenLockCheckBox;

	/**
	 * Resets the SIM checkbox to the stored value, discarding any visual toggle that was never
	 * saved.
	 */
	private void updateSimCheckBox() {
		boolean enabled = SmartSettings.isSimChangeEnabled(context);
		simCheckBox.setChecked(enabled);
		
	}

	/**
	 * Each row layout and its checkbox both get this activity as listener, so onClick must handle
	 * both ids for every toggle.
	 */
	private void initViews() {
		emailText = (TextView) findViewById(R.id.reporting_email);
		screenLockText = (TextView) findViewById(R.id.screen_lock);
		numberText = (TextView) findViewById(R.id.reporting_number);
		accountText = (TextView) findViewById(R.id.account_user);
		smsText = (TextView) findViewById(R.id.reporting_sms);
		finderCheckBox = (CheckBox) findViewById(R.id.setting_finder_button);
		simCheckBox = (CheckBox) findViewById(R.id.sim_button);
		screenLockCheckBox = (CheckBox) findViewById(R.id.setting_screen_button);
		accountImage = (ImageView) findViewById(R.id.account_img);

		findViewById(R.id.layout_report_email).setOnClickListener(this);
		findViewById(R.id.layout_report_number).setOnClickListener(this);
		findViewById(R.id.layout_screen_lock).setOnClickListener(this);
		findViewById(R.id.layout_report_sms).setOnClickListener(this);
		findViewById(R.id.setting_layout_smart).setOnClickListener(this);
		findViewById(R.id.setting_screen_lock).setOnClickListener(this);
		findViewById(R.id.setting_layout_sim).setOnClickListener(this);
		simCheckBox.setOnClickListener(this);
		screenLockCheckBox.setOnClickListener(this);
		finderCheckBox.setOnClickListener(this);

		settings = PrefsRegistry.getInstance2(this).antilostPrefs;
	}

	/**
	 * Enables smart finder directly only when all three hold: this app is an active device admin,
	 * a secure lock exists, and the feature is not already on. Any failed condition, including
	 * already being on, sends the user to EnableSmartFinderActivity instead.
	 */
	private void enableSmartFinder() {
		if (devicePolicyManager.isAdminActive(adminComponent)
				&& CommonUtils.hasSecureLock(context)
				&& !SmartSettings.isSmartFinderEnabled(context)) {
			SmartSettings.setSmartFinderEnabled(context, true);
			NqLogger.logEvent("2015");
			EventTracker.logEvent(getApplicationContext(), "2015");
			// SmartMapActivity is started only if it is not already running, avoiding a second
			// copy.
			if (!SmartSettings.isSmartMapRunning(context)) {
				startActivity(new Intent(this, SmartMapActivity.class));
			}

		} else {
			Intent intent = new Intent(this, EnableSmartFinderActivity.class);
			// A negative request code makes this behave like startActivity, so no onActivityResult
			// arrives; onResume refreshes the checkbox instead.
			startActivityForResult(intent, -1);
		}
	}

	private void updateScreenLockText() {
		int quality = CommonUtils.getActivePasswordQuality(this);
		// The DevicePolicyManager quality constants increase with strength, so anything stronger
		// than ALPHABETIC, such as ALPHANUMERIC or COMPLEX, also shows the password label.
		if (quality > DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC) {
			screenLockText.setText(R.string.setting_screen_lock_password);
		} else {
			switch (quality) {
			case DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC:
				screenLockText.setText(R.string.setting_screen_lock_password);
				break;
			case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC:
				screenLockText.setText(R.string.setting_screen_lock_pin);
				break;
			case DevicePolicyManager.PASSWORD_QUALITY_SOMETHING:
				screenLockText.setText(R.string.setting_screen_lock_Pattern);
				break;
			// Unspecified quality and any value not listed above fall through to the none label.
			default:
				screenLockText.setText(R.string.setting_screen_lock_none);
				break;
			}
		}
	}

	/**
	 * Shows the account line and icon by stored account type: types 0, 1 and 3 use AccountHelper's
	 * account name, type 2 the stored nickname; any other type leaves the views unchanged.
	 */
	public void updateAccountInfo() {
		PrefStore accountStore = PrefsRegistry.getInstance2(this).accountPrefs;
		int type = accountStore.getInt(AccountKey.ACCOUNT_TYPE);
		LogUtil.warn("setting", "accountType:" + type);
		switch (type) {
		case 0:
			accountText.setText(getString(R.string.setting_account, AccountHelper.getAccountName(this)));
			accountImage.setImageResource(R.drawable.icon_nq);
			break;

		case 3:
			accountText.setText(getString(R.string.setting_account, AccountHelper.getAccountName(this)));
			accountImage.setImageResource(R.drawable.icon_google);
			break;

		case 2:
			accountText.setText(getString(R.string.setting_account, accountStore.getString(AccountKey.NICK_NAME)));
			accountImage.setImageResource(R.drawable.icon_twitter);
			break;

		case 1:
			accountText.setText(getString(R.string.setting_account, AccountHelper.getAccountName(this)));
			accountImage.setImageResource(R.drawable.icon_facebook);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// A null view is ignored.
		if (v == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.layout_report_email:
			intent = new Intent(getApplicationContext(), ReportEmailDialog.class);
			startActivity(intent);
			break;
		case R.id.layout_report_number:
			intent = new Intent(getApplicationContext(), ReportNumberDialog.class);
			startActivity(intent);
			break;
		case R.id.layout_screen_lock:
			// Opens the system screen for a new lock; onResume's updateScreenLockText picks up the
			// change on return.
			intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
			startActivity(intent);
			break;
		case R.id.layout_report_sms:
			intent = new Intent(getApplicationContext(), ReportSMSDialog.class);
			startActivity(intent);
			break;
		// A CheckBox toggles itself before its click listener runs, so isChecked here is already
		// the new state.
		case R.id.setting_finder_button:
			if (finderCheckBox.isChecked()) {
				NqLogger.logEvent("2013");
				EventTracker.logEvent(getApplicationContext(), "2013");
				enableSmartFinder();
			} else {
				// Clearing the flag and dropping device admin share one try; an exception is only
				// printed, and event 1402 is logged whether or not it occurred.
				try {
					SmartSettings.setSmartFinderEnabled(context, false);
					devicePolicyManager.removeActiveAdmin(adminComponent);
					NqLogger.logEvent("2014");
					EventTracker.logEvent(getApplicationContext(), "2014");
				} catch (Exception e) {
					e.printStackTrace();
				}		
				EventTracker.logEvent(getApplicationContext(), "1402", "1");
			}
			break;

		case R.id.setting_layout_smart:
			// A row tap does not toggle the checkbox, so it is flipped here; this path calls
			// enableSmartFinder before logging and logs no 1402 on the off side.
			finderCheckBox.setChecked(!finderCheckBox.isChecked());
			if (finderCheckBox.isChecked()) {
				enableSmartFinder();
				NqLogger.logEvent("2013");
				EventTracker.logEvent(getApplicationContext(), "2013");
			} else {
				try {
					SmartSettings.setSmartFinderEnabled(context, false);
					devicePolicyManager.removeActiveAdmin(adminComponent);
					NqLogger.logEvent("2014");
					EventTracker.logEvent(getApplicationContext(), "2014");
				} catch (Exception e) {
					e.printStackTrace();
				}			
			}
			break;
		case R.id.setting_screen_button:
			// The stored logo flag follows the checkbox's new state.
			if (screenLockCheckBox.isChecked()) {
				screenLockCheckBox.setChecked(true);
				SmartSettings.setLogoShown(context, true);
			} else {
				screenLockCheckBox.setChecked(false);
				SmartSettings.setLogoShown(context, false);
			}
			break;

		case R.id.setting_screen_lock:
			// Row tap: flip first, then store the flag exactly as the checkbox branch does.
			screenLockCheckBox.setChecked(!screenLockCheckBox.isChecked());
			if (screenLockCheckBox.isChecked()) {
				screenLockCheckBox.setChecked(true);
				SmartSettings.setLogoShown(context, true);
			} else {
				screenLockCheckBox.setChecked(false);
				SmartSettings.setLogoShown(context, false);
			}
			break;
		case R.id.sim_button:
		case R.id.setting_layout_sim:
			// Only the row needs a manual flip; the checkbox has already toggled itself.
			if (v.getId() == R.id.setting_layout_sim) {
				simCheckBox.setChecked(!simCheckBox.isChecked());
			}
			// Event 2016 means the box is now checked, 2017 unchecked; it is logged before the
			// prerequisites are checked.
			String statisticsId = "2017";
			if (simCheckBox.isChecked()) {
					statisticsId = "2016";
			} 
			NqLogger.logEvent(statisticsId);
			EventTracker.logEvent(context, statisticsId);
			String number = settings.getEncryptedString(SettingKey.securitynum);
			String smsNumber = settings.getString(SettingKey.antilost_message_name);
			// The SIM setting is stored only once both a report number and an SMS contact exist.
			// Otherwise the missing one is requested first, number before SMS with type extra 1 or
			// 2, nothing is saved, and onResume's updateSimCheckBox resets the box on return.
			if (number.equals("")) {
				intent = new Intent(context, ReportNumberDialog.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			} else if (smsNumber.equals("")) {
				intent = new Intent(context, ReportSMSDialog.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			} else {
				boolean enable = simCheckBox.isChecked();
				if (enable) {
					simCheckBox.setChecked(true);
					SmartSettings.setSimChangeEnabled(context, true);
					NqLogger.logEvent("2018");
					EventTracker.logEvent(context, "2018");
				} else {
					simCheckBox.setChecked(false);
					SmartSettings.setSimChangeEnabled(context, false);
				}
				// Re-reads the stored value so the box matches what SmartSettings actually holds.
				updateSimCheckBox();
			}
			break;
		// This button is visible only while no account is set, as onResume arranges; it opens
		// sign-in with FromActivity 8.
		case R.id.settings_button:
			NqLogger.logEvent("2019");
			EventTracker.logEvent(context, "2019");
			intent = new Intent(this, SignInChoiceActivity.class);
			intent.putExtra("FromActivity", 8);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_main);
		context = this.getApplicationContext();
		TextView title = (TextView) findViewById(R.id.text_activity_title);
		title.setText(R.string.settings);

		findViewById(R.id.navi_go_up).setOnClickListener(new SettingBackListener(this));
		findViewById(R.id.settings_button).setOnClickListener(this);

		// Must run before onResume, which reads settings and the views it assigns.
		initViews();

		adminComponent = new ComponentName(this, AdminReceiver.class);
		devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

		NqLogger.logEvent("2006");
		EventTracker.logEvent(getApplicationContext(), "2006");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Starts MainService with code 22 each time this screen is destroyed.
		Intent service = MainService.createIntent(getApplicationContext(), 22);
		startService(service);
	}

	@Override
	protected void onPause() {
		super.onPause();
        // Closes the tracking session that onResume opens, keeping start and end calls paired.
        EventTracker.endSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
        EventTracker.startSession(this);
        
		updateScreenLockText();
		String number = settings
				.getEncryptedString(SettingKey.securitynum);
		String smsNumber = settings
				.getString(SettingKey.antilost_message_name);
		// Exactly one of the account row and the sign-in button is visible, depending on whether
		// an account exists.
		if (AccountHelper.isAccountEmpty(context)) {
			findViewById(R.id.settings_account).setVisibility(View.GONE);
			findViewById(R.id.settings_button).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.settings_account).setVisibility(View.VISIBLE);
			findViewById(R.id.settings_button).setVisibility(View.GONE);
			updateAccountInfo();
		}
		// Each value below shows the not-set text when empty and logs its event id with 1 for
		// empty and 2 for set.
		if (AccountHelper.getEmail(getApplicationContext()).equals("")) {
			emailText.setText(R.string.setting_sim_no_set);
			NqLogger.logInt("2009", 1);
			EventTracker.logEvent(getApplicationContext(), "2009", "1");
		} else {
			NqLogger.logInt("2009", 2);
			emailText.setText(AccountHelper.getEmail(getApplicationContext()));
			EventTracker.logEvent(getApplicationContext(), "2009", "2");
		}

		if (number.equals("")) {
			NqLogger.logInt("2011", 1);
			EventTracker.logEvent(getApplicationContext(), "2011", "1");
			numberText.setText(R.string.setting_sim_no_set);
		} else {
			NqLogger.logInt("2011", 2);
			numberText.setText(number);
			EventTracker.logEvent(getApplicationContext(), "2011", "2");
		}

		if (smsNumber.equals("")) {
			NqLogger.logInt("2012", 1);
			EventTracker.logEvent(getApplicationContext(), "2012", "1");
			smsText.setText(R.string.setting_sim_no_set);
		} else {
			NqLogger.logInt("2012", 2);
			EventTracker.logEvent(getApplicationContext(), "2012", "2");
			// For the SMS contact only a fixed set label is shown, not the stored value.
			smsText.setText(R.string.setting_sim_set);
		}

		// The checkboxes are reloaded from SmartSettings on every resume, so a toggle whose save
		// did not go through reverts here.
		finderCheckBox.setChecked(SmartSettings.isSmartFinderEnabled(context));
		screenLockCheckBox.setChecked(SmartSettings.isLogoShown(context));

		updateSimCheckBox();
	}

}
