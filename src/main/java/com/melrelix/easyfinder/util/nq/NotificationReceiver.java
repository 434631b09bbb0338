/*
 * Receives a broadcast, logs it, and starts the activity described by the Intent carried in its
 * "realIntent" extra.
 */
package com.melrelix.easyfinder.util.nq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melrelix.easyfinder.core.LogUtil;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.info(null, "NotificationReceiver onReceive");
        try {
            Intent realIntent = (Intent) intent.getParcelableExtra("realIntent");
            context.startActivity(realIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
