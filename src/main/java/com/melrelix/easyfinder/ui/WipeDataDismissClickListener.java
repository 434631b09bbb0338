package com.melrelix.easyfinder.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the dialog and does nothing else; the activity reference is kept but not read here.
 */
class WipeDataDismissClickListener implements View.OnClickListener {

    final WipeDataActivity activity;
    final Dialog dialog;

    WipeDataDismissClickListener(WipeDataActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Cancel only closes the dialog. No payment starts. Dismissing starts no wipe or payment
        // step.
        dialog.dismiss();
    }
}
