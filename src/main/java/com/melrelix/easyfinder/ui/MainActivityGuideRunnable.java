/*
 * Delayed task posted five seconds after the main layout's shake ends; it reaches MainActivity
 * through the shake listener chain as parent.parent.activity.
 */
package com.melrelix.easyfinder.ui;

import android.text.TextUtils;

import com.melrelix.easyfinder.core.AccountKey;
import com.melrelix.easyfinder.core.PrefsRegistry;

class MainActivityGuideRunnable implements Runnable {
    final MainActivityShakeEndListener parent;

    MainActivityGuideRunnable(MainActivityShakeEndListener parent) {
        this.parent = parent;
    }

    // Shows the sign-in hint when no popup is open and no user is signed in
    @Override
    public void run() {
        // The hint is skipped while the uninstall popup is showing or when the account prefs hold
        // a username; a missing username reads as empty and counts as signed out.
        if ((this.parent.parent.activity.uninstall_window == null || !this.parent.parent.activity.uninstall_window.isShowing()) 
        		&& TextUtils.isEmpty(PrefsRegistry.getInstance2(this.parent.parent.activity).accountPrefs
                .getStringOr(AccountKey.USERNAME, ""))) {
        	this.parent.parent.activity.showSignInPopupAnim();
        }
    }
}
