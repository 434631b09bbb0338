/*
 * Dialog click handler that, for whichever button it is attached to, first clears the payment
 * processor's data and then has it send its destroy message.
 */
package com.melrelix.easyfinder.payment.net;

import android.content.DialogInterface;

class DestroyDataListener implements DialogInterface.OnClickListener {
    final PaymentProcessor processor;

    DestroyDataListener(PaymentProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        processor.destroyData();
        processor.sendDestroyMessage();
    }
}
