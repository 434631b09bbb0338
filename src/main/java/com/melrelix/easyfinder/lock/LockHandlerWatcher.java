/*
 * Thread started by message 100 that checks every second whether a dialer or in-call screen is on
 * top. Once one appears, it removes the lock overlay, unless message 101 or 102 has cleared
 * watchingTop in the meantime.
 */
package com.melrelix.easyfinder.lock;

class LockHandlerWatcher extends Thread {
    final LockHandler lockHandler;
    LockHandlerWatcher(LockHandler lockHandler) {
        this.lockHandler = lockHandler;
    }

    @Override
    public void run() {
        while (lockHandler.overlay.watchingTop) {
            try {
                sleep(1000);
                // getTopActivityClass returns the empty string on any failure, so a failed lookup
                // matches nothing and simply waits another second.
                String topAc = lockHandler.overlay.getTopActivityClass(lockHandler.overlay.context);
                if (topAc.equalsIgnoreCase("com.android.phone.EmergencyDialer") ||
                        topAc.equalsIgnoreCase("com.android.phone.SemcEmergencyDialer") ||
                        topAc.equalsIgnoreCase("com.android.phone.InCallScreen") ||
                        topAc.equalsIgnoreCase("com.android.phone.SemcInCallScreen")) {
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // if watchingTop is still true, no message 101 or 102
        // has been received in the meantime.
        if (lockHandler.overlay.watchingTop) {
            lockHandler.overlay.removeLockView();
            lockHandler.overlay.lockShown = false;
        }
    }
}
