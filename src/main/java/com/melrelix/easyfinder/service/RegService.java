package com.melrelix.easyfinder.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.melrelix.easyfinder.payment.net.PaymentProcessor;

/**
 * Registers the client with the app's server; each start carries a command code: 11 on a launch
 * until scene31HasRegister (client scene 31), 14 on a cover install (client scene 32). The request
 * is the payment protocol's command 19; PaymentProcessor stores what the reply gives.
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
    public int onStartCommand(Intent intent, int flags, int startId) {
        int command = intent == null ? 0 : intent.getIntExtra("command", 0);
        if (command == 11 || command == 14) {
            if (wakeLock == null) {
                wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RegService");
                wakeLock.acquire();
            }
            new PaymentProcessor(this, new RegServiceHandler(this)).startRequest(19, true, command == 11 ? 31 : 32);
        } else {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RegServiceBinder(this);
    }
}
