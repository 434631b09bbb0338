/*
 * Runnable that, while is_locked stays true, sends message 101 to the lock handler every 500 ms
 * whenever the overlay is not shown and no dialer or in-call screen is on top. An exception is
 * logged and the loop goes on.
 */
package com.melrelix.easyfinder.lock;

import com.melrelix.easyfinder.core.SettingKey;

class LockStateMonitor implements Runnable {
    final LockOverlay overlay;
    LockStateMonitor(LockOverlay overlay) {
        this.overlay = overlay;
    }
    @Override
    public void run() {
        while (overlay.settings.getBooleanOr(SettingKey.is_locked, false)) {
        	try {
        		if (overlay.isNotInEmergencyCall() && !overlay.lockShown && LockOverlay.handler != null) {
        			LockOverlay.handler.sendEmptyMessage(101);
        		}
        		Thread.sleep(500L);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    }
}
