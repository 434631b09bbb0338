/*
 * Runs after UninstallActivity's delay. It closes the spinner, turns the smart finder switch off
 * in the smart preferences and removes this app's device admin. It then finishes the activity when
 * isFromProtect is set, or else opens the system uninstall screen for this package.
 */
package com.melrelix.easyfinder.ui;

import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.SwitchKey;
import com.melrelix.easyfinder.smart.AdminReceiver;

class UninstallRunnable implements Runnable {

    final UninstallActivity activity;
    final ProgressDialog dialog;

    UninstallRunnable(UninstallActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
        PrefsRegistry.getInstance2(activity).smartPrefs.setBoolean(SwitchKey.smartFinderSwitch, false);
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager)activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(activity, AdminReceiver.class);
        // Any failure while removing the admin is printed and ignored, so the step below still
        // runs.
        try {
            devicePolicyManager.removeActiveAdmin(admin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (activity.isFromProtect) {
            activity.finish();
        } else {
            // The package: scheme plus the package name makes ACTION_DELETE target this app.
            Uri packageUri = Uri.parse("package:" + activity.getPackageName());
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
            uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(uninstallIntent);
        }
    }
}
