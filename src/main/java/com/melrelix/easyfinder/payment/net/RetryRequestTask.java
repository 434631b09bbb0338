package com.melrelix.easyfinder.payment.net;

/**
 * Posted by PaymentProcessor's timers: sends the current command again.
 */
class RetryRequestTask implements Runnable {
    final PaymentProcessor processor;

    RetryRequestTask(PaymentProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void run() {
        processor.startRequest(processor.mRequestCommandId);
    }
}
