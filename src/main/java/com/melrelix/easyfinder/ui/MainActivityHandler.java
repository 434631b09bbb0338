/*
 * Handler on MainActivity whose message 0 clears the activity's exitPending flag, so a delayed
 * message 0 resets it; every other message code is ignored.
 */
package com.melrelix.easyfinder.ui;

import android.os.Handler;
import android.os.Message;

class MainActivityHandler extends Handler {
    final MainActivity activity;

    MainActivityHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.exitPending = false;
            default:
                break;
        }
    }
}
