package com.melrelix.easyfinder.payment.net;

class WaitThread extends Thread {
    final SendClickListener sendListener;

    WaitThread(SendClickListener sendListener) {
        this.sendListener = sendListener;
    }

    @Override
    public void run() {
        // Other code clears waiting to end the wait early. If waiting is still true after 120
        // one-second ticks, onSmsTimeout fires. An interrupted sleep does not count as a tick.
        sendListener.processor.waiting = true;
        int counter = 0;
        // 最多等待120秒
        while (sendListener.processor.waiting && counter < 120) {
            try {
                sleep(1 * 1000);
                counter++;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (sendListener.processor.waiting) {
            sendListener.processor.onSmsTimeout();
        }
    }
}
