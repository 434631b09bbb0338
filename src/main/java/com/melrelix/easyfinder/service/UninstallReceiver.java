package com.melrelix.easyfinder.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The uninstall broadcast of UninstallActivity: the next uninstall of this package is let through.
 */
class UninstallReceiver extends BroadcastReceiver {

    final UninstallProtector protector;

    UninstallReceiver(UninstallProtector protector) {
        this.protector = protector;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        protector.isFromUninstallActivity = true;
    }
}
