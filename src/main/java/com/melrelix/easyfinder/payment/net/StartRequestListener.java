/*
 * Dialog click handler that asks the payment processor to start a request with code 9, whichever
 * button it is attached to.
 */
package com.melrelix.easyfinder.payment.net;

import android.content.DialogInterface;

class StartRequestListener implements DialogInterface.OnClickListener {
    final PaymentProcessor processor;

    StartRequestListener(PaymentProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        processor.startRequest(9);
    }
}
