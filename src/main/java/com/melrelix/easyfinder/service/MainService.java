package com.melrelix.easyfinder.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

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
