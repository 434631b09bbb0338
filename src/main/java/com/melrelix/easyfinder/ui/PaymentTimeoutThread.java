/*
 * Timer thread that sleeps and then posts an empty message 210 to BaseActivity's payment handler.
 */
package com.melrelix.easyfinder.ui;

class PaymentTimeoutThread extends Thread {
    final BaseActivity activity;

    PaymentTimeoutThread(BaseActivity activity) {
        this.activity = activity;
    }

    // Notifies the payment handler after one minute
    @Override
    public void run() {
        try {
            sleep(60000L);
            // Processor and handler are checked after the sleep because either may be null by
            // then; an interrupt during the sleep skips the message.
            if (this.activity.paymentProcessor != null && this.activity.paymentProcessor.mPaymenthandler != null) {
                this.activity.paymentProcessor.mPaymenthandler.sendEmptyMessage(210);
            }
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }
    }
}
