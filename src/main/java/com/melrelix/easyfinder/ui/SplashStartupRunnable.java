/*
 * Decides where splash startup goes when run. If isBetaInstalled holds and the isFirstRun
 * preference is true (true when unset), it shows the beta dialog; otherwise it starts the next
 * screen.
 */
package com.melrelix.easyfinder.ui;

import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.UserInfoKey;

class SplashStartupRunnable implements Runnable {

    final SplashActivity activity;
    final PrefStore preferences;

    SplashStartupRunnable(SplashActivity activity, PrefStore preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public void run() {
        if (activity.isBetaInstalled() && preferences.getBooleanOr(UserInfoKey.isFirstRun, true)) {
            activity.showBetaDialog();
        } else {
            activity.startNextScreen();
        }
    }
}
