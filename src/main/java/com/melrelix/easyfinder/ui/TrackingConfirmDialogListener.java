/*
 * Confirm handler for TrackingActivity's cancel-upgrade dialog. It starts payment through
 * PaymentManager with the activity and its application context, then dismisses the dialog.
 */
package com.melrelix.easyfinder.ui;

import android.app.Dialog;
import android.view.View;

import com.melrelix.easyfinder.payment.net.PaymentManager;

class TrackingConfirmDialogListener implements View.OnClickListener {

    final TrackingActivity activity;
    final Dialog dialog;

    TrackingConfirmDialogListener(TrackingActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes after startPayment returns.
        PaymentManager.startPayment(activity, activity.getApplicationContext());
        dialog.dismiss();
    }
}
