package com.melrelix.easyfinder.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes its activity when the finish broadcast it was registered for arrives.
 */
class FinishActivityReceiver extends BroadcastReceiver {

    final Activity activity;

    FinishActivityReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
