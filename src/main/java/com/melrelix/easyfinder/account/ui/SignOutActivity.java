package com.melrelix.easyfinder.account.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrelix.android.AccountHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.AccountKey;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.smart.AdminReceiver;
import com.melrelix.easyfinder.smart.SmartSettings;

/**
 * 账号详情
 * 
 */
@SuppressWarnings("deprecation")
public class SignOutActivity extends Activity implements OnClickListener {

    private Button logoutButton;
    private ImageView avatarView;
    private TextView accountNameView;
    Context appContext;
    
	@SuppressLint("NewApi")
    final void clearAccountData(Context context) {
        PrefsRegistry.getInstance(appContext).accountPrefs.clear();
        if (SmartSettings.isLowPowerAlertEnabled(appContext)) {
            SmartSettings.setLowPowerAlertEnabled(context, false);
        }
        if (SmartSettings.isSimChangeEnabled(appContext)) {
            SmartSettings.setSimChangeEnabled(appContext, false);
        }
        // Lock, wipe and unlock-alert are reset only when device admin was on, because they are
        // turned off together with it.
        if (SmartSettings.isAdminActive(context)) {
            SmartSettings.setSmartFinderEnabled(context, false);
            SmartSettings.setSmartLockEnabled(context, false);
            SmartSettings.setWipeEnabled(context, false);
            SmartSettings.setSnapshotEnabled(context, false);
            EventTracker.onEvent(appContext, "11202");
            LogUtil.debug("Flurry", "11202");
            DevicePolicyManager policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName adminReceiver = new ComponentName(context, AdminReceiver.class);
            // Any exception from removeActiveAdmin is printed and swallowed, so sessionData is
            // still cleared.
            try {
            	policyManager.removeActiveAdmin(adminReceiver);
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        PrefsRegistry.getInstance(appContext).contactPrefs.clear();
    }
	
	/**
	 * Runs from onResume, so the account row, button style and avatar are refreshed each time the
	 * screen comes back.
	 */
	private void updateLogoutButton() {
		View button = findViewById(R.id.settings_account);
		button.setVisibility(View.VISIBLE);
		
		logoutButton.setBackgroundResource(R.drawable.btn_gray_sel);
		logoutButton.setText(R.string.account_logout);
		logoutButton.setTextColor(getResources().getColor(R.color.exit));
		refreshAccountType();
	}

	private void bindViews() {
		accountNameView = (TextView) findViewById(R.id.account_user);
		avatarView = (ImageView) findViewById(R.id.account_img);
		logoutButton = (Button) findViewById(R.id.settings_button);
		logoutButton.setOnClickListener(this);
	}
	
	/**
	 * 显示注销对话框
	 */
	private void showLogoutDialog() {
		// A new dialog is built on every click. Both listeners receive it so either one can close
		// it.
		final Dialog dialog = new Dialog(this, R.style.CustomDialog);
		
		View logoutView = View.inflate(this, R.layout.custom_dialog2, null);
		
		TextView messageView = (TextView) logoutView
				.findViewById(R.id.dialog_message);
		messageView.setText(R.string.logout_dialog_message);

		Button cancelButton = (Button) logoutView.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new LogoutCancelListener(this, dialog));

		Button logoutConfirmButton = (Button) logoutView
				.findViewById(R.id.btn_close);
		logoutConfirmButton.setText(R.string.label_sign_out);
		logoutConfirmButton
				.setOnClickListener(new LogoutConfirmListener(this, dialog));
		dialog.setContentView(logoutView);
		dialog.show();
	}

	/**
	 * Type 1 shows icon_facebook, 3 shows icon_google and 0 shows icon_nq. Any other value leaves
	 * the name and avatar as the layout set them.
	 */
	public void refreshAccountType() {
		int accountType = PrefsRegistry.getInstance(this).accountPrefs
				.getInt(AccountKey.ACCOUNT_TYPE);
		LogUtil.info("setting", "accountType:" + accountType);
		switch (accountType) {
		case 1:
			accountNameView.setText(getString(R.string.setting_account,
					AccountHelper.getAccountName(this)));
			avatarView.setImageResource(R.drawable.icon_facebook);
			break;
		case 3:
			accountNameView.setText(getString(R.string.setting_account,
					AccountHelper.getAccountName(this)));
			avatarView.setImageResource(R.drawable.icon_google);
			break;
		case 0:
			accountNameView.setText(getString(R.string.setting_account,
					AccountHelper.getAccountName(this)));
			avatarView.setImageResource(R.drawable.icon_nq);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the logout button registers this listener, so any non-null view opens the
		// confirmation dialog.
		if (v != null) {
			showLogoutDialog();
		}
	}

	// ================================
	// activity生命周期相关
	// ================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sign_out);
		appContext = getApplicationContext();
				
		TextView tvTitle = (TextView) findViewById(R.id.text_activity_title);
		tvTitle.setText(R.string.logout_title);	
		
		View backButton = findViewById(R.id.navi_go_up);
		backButton.setOnClickListener(new NavigateUpListener(this));

		// Must follow setContentView. onResume later uses these views through updateLogoutButton.
		bindViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		updateLogoutButton();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Paired with onEndSession in onStop, so each visible period is one session.
		EventTracker.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		EventTracker.onEndSession(this);
	}
}
