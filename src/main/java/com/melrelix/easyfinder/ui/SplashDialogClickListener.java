/*
 * Handles a click in a dialog shown by SplashActivity. It dismisses the dialog first, then asks
 * the activity to start its next screen.
 */
package com.melrelix.easyfinder.ui;

import android.app.Dialog;
import android.view.View;

class SplashDialogClickListener implements View.OnClickListener {

    final SplashActivity activity;
    final Dialog dialog;

    SplashDialogClickListener(SplashActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        activity.startNextScreen();
    }
}
