/*
 * Broadcast receiver that passes every broadcast it gets, with its context and intent, straight to
 * NetStateReceiver.startMainService.
 */
package com.melrelix.easyfinder.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NetStateReceiver.startMainService(context, intent);
    }
}
