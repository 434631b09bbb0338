package com.melrelix.easyfinder.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.melrelix.easyfinder.core.LogUtil;

/**
 * The app's background service: each start carries a command code in the "command" extra.
 */
public class MainService extends Service {

    public static Context appContext = null;

    public static Intent createIntent(Context context, int command) {
        Intent intent = new Intent(context, MainService.class);
        intent.putExtra("command", command);
        return intent;
    }

    /** Records the screen lock's quality as PasswordCheckTask last read it. */
    static void handlePasswordQuality(MainService service, int quality) {
        LogUtil.info("MainService", "password quality " + quality);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MainServiceBinder(this);
    }
}
