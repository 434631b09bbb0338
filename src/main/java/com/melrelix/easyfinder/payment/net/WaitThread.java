/*
 * Timeout watcher for SMS registration. It sets the manager's waiting flag, checks it once a
 * second up to 120 times, and calls onSmsTimeout if the flag is still set afterwards.
 */
package com.melrelix.easyfinder.payment.net;

class WaitThread extends Thread {
    final SendClickListener sendListener;

    WaitThread(SendClickListener sendListener) {
        this.sendListener = sendListener;
    }

    @Override
    public void run() {
        sendListener.manager.waiting = true;
        int counter = 0;
        // 最多等待120秒
        while (sendListener.manager.waiting && counter < sendListener.manager.maxWaitSeconds) {
            try {
                sleep(1 * 1000);
                counter++;
            } catch (InterruptedException e) {
                // An interrupt skips the increment, so that pass does not count toward the limit.
                e.printStackTrace();
            }
        }
        if (sendListener.manager.waiting) {
            sendListener.manager.onSmsTimeout();
        }
    }
}
