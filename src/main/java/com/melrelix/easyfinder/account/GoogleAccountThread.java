/*
 * Starts the platform's add-account flow for Google accounts off the caller's thread. The activity
 * is passed so the system can show its own sign-in screens, and AddAccountCallback handles the
 * outcome.
 */
package com.melrelix.easyfinder.account;

import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Handler;

import com.melrelix.easyfinder.core.LogUtil;

final class GoogleAccountThread extends Thread {

    final AccountManager accountManager;

    final Activity activity;

    final Handler handler;

    GoogleAccountThread(AccountManager accountManager, Activity ownerActivity, Handler resultHandler) {
        super();
        this.accountManager = accountManager;
        activity = ownerActivity;
        handler = resultHandler;
    }

    public void run() {
        LogUtil.info("Utils", "add run");
        String authTokenType = "my_auth_token";
        // With a null callback handler, the account manager delivers the callback on the main
        // thread.
        accountManager.addAccount("com.google", authTokenType, null, null,
                activity, new AddAccountCallback(this), null);
    }

}
