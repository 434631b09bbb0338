package com.melrelix.easyfinder.ui;

import android.app.Dialog;
import android.view.View;

import com.melrelix.easyfinder.payment.net.PaymentManager;

class WipeDataPaymentClickListener implements View.OnClickListener {

    final WipeDataActivity activity;
    final Dialog dialog;

    WipeDataPaymentClickListener(WipeDataActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Payment starts first, then the confirm dialog is closed. Payment receives both the
        // activity and its application context.
        PaymentManager.startPayment(activity, activity.getApplicationContext());
        dialog.dismiss();
    }
}
