/*
 * Dialog button listener for MainActivity that starts the payment flow through PaymentManager,
 * with a null second argument and flag 6, whichever button was pressed.
 */
package com.melrelix.easyfinder.ui;

import android.content.DialogInterface;

import com.melrelix.easyfinder.payment.net.PaymentManager;

class MainActivityPaymentDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainActivityPaymentDialogClickListener(MainActivity activity) {
    	this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PaymentManager.startPaymentWithFlag(this.activity, null, 6);
    }
}
