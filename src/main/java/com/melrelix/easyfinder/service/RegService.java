package com.melrelix.easyfinder.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

/**
 * Registers the client with the app's server; each start carries a command code.
 */
public class RegService extends Service {

    public static Intent createIntent(Context context, int command) {
        Intent intent = new Intent(context, RegService.class);
        intent.putExtra("command", command);
        return intent;
    }

    private PowerManager.WakeLock wakeLock;

    void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RegServiceBinder(this);
    }
}
