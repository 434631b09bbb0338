package com.melrelix.easyfinder.payment.net;

import android.os.Handler;

/**
 * PaymentProcessor's local handler, bound to the thread that made the processor; its timers post
 * their retries here.
 */
class UpdateMessageHandler extends Handler {
    final PaymentProcessor processor;

    UpdateMessageHandler(PaymentProcessor processor) {
        this.processor = processor;
    }
}
