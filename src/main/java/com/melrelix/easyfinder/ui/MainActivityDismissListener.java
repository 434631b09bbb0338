/*
 * Click handler for a MainActivity dialog button that only dismisses the dialog it was built with
 * and leaves the activity untouched.
 */
package com.melrelix.easyfinder.ui;

import android.app.Dialog;
import android.view.View;

class MainActivityDismissListener implements View.OnClickListener {
    final MainActivity activity;
    final Dialog dialog;

    MainActivityDismissListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
