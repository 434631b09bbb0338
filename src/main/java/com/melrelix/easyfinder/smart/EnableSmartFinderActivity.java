/*
 * Walks the user through two steps: activating AdminReceiver as device admin, then setting a
 * secure screen lock. onResume reads both states and updates the step icons, texts, colours and
 * check marks. It shows only the panel for the next pending step. The buttons and pictures open
 * the system admin prompt (request 1) or the set-password screen (request 2). When both steps are
 * done, the activity opens SmartMapActivity if the map is not running, finishes and enables the
 * smart finder. The onActivityResult path also sets account-based defaults.
 */
package com.melrelix.easyfinder.smart;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrelix.android.AccountHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.NqLogger;

/**
 * 开启聪明锁
 *
 */
public class EnableSmartFinderActivity extends Activity implements View.OnClickListener {
    
    private DevicePolicyManager devicePolicyManager;
    /**
     * Identifies AdminReceiver for every DevicePolicyManager call here.
     */
    private ComponentName adminComponent;
    private ImageView activateDeviceIcon;
    private ImageView setLockIcon;
    /**
     * Panels for the two steps; at most one is visible after onResume.
     */
    private View activateView;
    private View setLockView;
    
    private void requestDeviceAdmin() {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                getString(R.string.auto_active_description));
        // The result returns to onActivityResult with code 1; the toast is shown over the system
        // prompt.
        startActivityForResult(intent, 1);
        Toast.makeText(getApplicationContext(), R.string.auto_active_toast, Toast.LENGTH_LONG)
                .show();
    }

    private void requestPasswordSetup() {
        // Raises the required quality to "something" so the system screen asks for a real lock;
        // case 2 of onActivityResult lowers it again.
        devicePolicyManager.setPasswordQuality(adminComponent,
                DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
        Intent passwordIntent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
        startActivityForResult(passwordIntent, 2);
        Toast.makeText(getApplicationContext(), R.string.auto_set_password_toast,
                Toast.LENGTH_LONG).show();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 激活设备管理器成功且已设锁屏则关闭
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Finishes early when the map is already running and a lock exists; the shared
                    // check below still runs either way.
                    if (SmartSettings.isSmartMapRunning(this) && CommonUtils.hasSecureLock(this)) {     
                        finish();
                    }
                    
                }
            break;
            // 密码设置返回后, 恢复为无密码质量要求
            case 2:
                // The quality is reset whatever the result code, but only while the admin is
                // active.
                if (devicePolicyManager.isAdminActive(adminComponent)) {
                    devicePolicyManager.setPasswordQuality(adminComponent,
                            DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
                }
                break;
            default:
                break;
        }
        // Re-checked for any request code, so a user who cancels a prompt but already meets both
        // conditions is still enabled.
        if (devicePolicyManager.isAdminActive(adminComponent) && CommonUtils.hasSecureLock(this)) {
            if (!SmartSettings.isSmartMapRunning(this)) {
                startActivity(new Intent(this, SmartMapActivity.class));
                finish();
            }
            finish();
            // finish() does not end this method, so the setting and the defaults below are still
            // applied.
            SmartSettings.setSmartFinderEnabled(getApplicationContext(), true);

            NqLogger.logEvent("1403");
            EventTracker.logEvent(getApplicationContext(), "1403");

            // With a non-empty account, backup is turned on; members also get tracking on and wipe
            // off.
            if (!AccountHelper.isAccountEmpty(getApplicationContext())) {
                SmartSettings.setBackupEnabled(getApplicationContext(), true);
                if (AccountHelper.isMember(getApplicationContext())) {
                    SmartSettings.setTrackingEnabled(getApplicationContext(), true);
                    SmartSettings.setWipeEnabled(getApplicationContext(), false);
                }
            }
            // Independent of the account check: an email alone turns on snapshot and locate.
            if (!TextUtils.isEmpty(AccountHelper.getEmail(getApplicationContext()))) {
                SmartSettings.setSnapshotEnabled(getApplicationContext(), true);
                SmartSettings.setLocateEnabled(getApplicationContext(), true);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClick(View v) {
        // Each button shares its handler with the matching picture.
        switch (v.getId()) {
            case R.id.btn_activate:
            case R.id.pic_activate_device:
                requestDeviceAdmin();
                NqLogger.logEvent("1202");
                EventTracker.logEvent(getApplicationContext(), "1202");
                break;
            case R.id.btn_set:
            case R.id.pic_set_lock:
                requestPasswordSetup();
                NqLogger.logEvent("1204");
                EventTracker.logEvent(getApplicationContext(), "1204");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enable_smart_finder);
        
        // Built here because onResume, which runs after onCreate, needs it on the first resume.
        adminComponent = new ComponentName(this, AdminReceiver.class);
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        activateDeviceIcon = (ImageView) findViewById(R.id.icon_activate_device);
        setLockIcon = (ImageView) findViewById(R.id.icon_set_lock);
        activateView = findViewById(R.id.view_activate);
        setLockView = findViewById(R.id.view_set_lock);

        findViewById(R.id.btn_activate).setOnClickListener(this);
        findViewById(R.id.btn_set).setOnClickListener(this);
        findViewById(R.id.pic_activate_device).setOnClickListener(this);
        findViewById(R.id.pic_set_lock).setOnClickListener(this);
    }

	protected void onDestroy() {
		super.onDestroy();
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.endSession(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.startSession(this);
        // Read on every resume, so returning from the system screens refreshes the UI.
        boolean activateDeviceAdmin = devicePolicyManager.isAdminActive(adminComponent);
        boolean setLock = CommonUtils.hasSecureLock(this);
 
        // Same completion as in onActivityResult, but without logging or account defaults.
        if (activateDeviceAdmin && setLock) {
            if (!SmartSettings.isSmartMapRunning(this)) {
                startActivity(new Intent(this, SmartMapActivity.class));
            }
            finish();
            SmartSettings.setSmartFinderEnabled(getApplicationContext(), true);
        }

        activateDeviceIcon.setImageResource(activateDeviceAdmin? R.drawable.icon_num1_blue 
                                                                : R.drawable.icon_num1);
        setLockIcon.setImageResource(setLock? R.drawable.icon_num2_blue 
                                                                : R.drawable.icon_num2);
        activateView.setVisibility(activateDeviceAdmin ? View.GONE  : View.VISIBLE);
        // With the admin inactive, only the activate panel shows, whatever the lock state. With
        // the admin active and no lock, only the set-lock panel shows. With both done, neither
        // shows.
        setLockView.setVisibility(!setLock && activateView.getVisibility() != View.VISIBLE 
                                                                ? View.VISIBLE : View.GONE);
        
        TextView activateText = (TextView) findViewById(R.id.text_activate_admin);
        TextView setlockText = (TextView) findViewById(R.id.text_set_lock);
        ImageView activateTextOk = (ImageView) findViewById(R.id.img_activate_ok);
        ImageView setlockTextOk = (ImageView) findViewById(R.id.img_set_lock_ok);
        
        activateText.setText(activateDeviceAdmin ? getResources().getString(R.string.smart_activate_done)
                : getResources().getString(R.string.text_active_admin));
        
        setlockText.setText(setLock ? getResources().getString(R.string.smart_screen_lock_done)
                : getResources().getString(R.string.text_setting_lock));
        
        activateText.setTextColor(activateDeviceAdmin ? getResources().getColor(R.color.blue_bg) 
                                : getResources().getColor(R.color.gray_text));
        setlockText.setTextColor(setLock ? getResources().getColor(R.color.blue_bg) 
                                : getResources().getColor(R.color.gray_text));
        
        // Check marks follow the same two states as the icons.
        activateTextOk.setVisibility(activateDeviceAdmin ? View.VISIBLE : View.GONE);
        setlockTextOk.setVisibility(setLock ? View.VISIBLE : View.GONE);
        
    }
}
