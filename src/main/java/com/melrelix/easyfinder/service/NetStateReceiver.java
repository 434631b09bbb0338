package com.melrelix.easyfinder.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps MainService running: a change of network state (and the boot, through BootReceiver)
 * starts it with code 0.
 */
public class NetStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        startMainService(context, intent);
    }

    static void startMainService(Context context, Intent intent) {
        context.startService(MainService.createIntent(context.getApplicationContext(), 0));
    }
}
