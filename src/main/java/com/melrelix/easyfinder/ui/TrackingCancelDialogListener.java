/*
 * Cancel handler for TrackingActivity's cancel-upgrade dialog. It only dismisses the dialog it was
 * given and starts no payment.
 */
package com.melrelix.easyfinder.ui;

import android.app.Dialog;
import android.view.View;

class TrackingCancelDialogListener implements View.OnClickListener {

    final TrackingActivity activity;
    final Dialog dialog;

    TrackingCancelDialogListener(TrackingActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
