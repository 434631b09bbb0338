/*
 * Main-thread handler that applies lock-overlay window changes requested by other threads through
 * message codes, reading and writing the overlay's shared lockShown and watchingTop flags. Code
 * 100 starts watching the top activity, 101 and 102 add the overlay window back while the device
 * is still locked, and 103 removes it.
 */
package com.melrelix.easyfinder.lock;

import android.os.Handler;
import android.os.Message;

import com.melrelix.easyfinder.core.SettingKey;

class LockHandler extends Handler {
	final LockOverlay overlay;
	LockHandler(LockOverlay overlay) {
		this.overlay = overlay;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
        switch (msg.what) {
        case 100:
        	// This is set before the watcher starts because LockHandlerWatcher loops only while it
        	// is true. A later 101 or 102 clears it, which ends that loop and stops the watcher
        	// from removing the view.
        	overlay.watchingTop = true;
        	if (overlay.windowManager != null && overlay.lockView != null &&
        	        overlay.lockShown) {
        	    new LockHandlerWatcher(this).start();
        	}
        break;
             case 101:
                overlay.watchingTop = false;
                // is_locked gates the re-add, so once unlockDevice has cleared it, a late 101 from
                // LockStateMonitor does not bring the overlay back.
                boolean isLocked = overlay.settings.getBooleanOr(SettingKey.is_locked, false);
                if (overlay.windowManager != null && overlay.lockView != null &&
                        !overlay.lockShown && isLocked) {
                    overlay.windowManager.addView(overlay.lockView, overlay.layoutParams);
                    overlay.lockShown = true;
                }
        break;
        case 102:
            overlay.watchingTop = false;
            boolean isLocked1 = overlay.settings.getBooleanOr(SettingKey.is_locked, false);
            if (overlay.windowManager != null && overlay.lockView != null &&
                !overlay.lockShown && isLocked1) {
                overlay.windowManager.addView(overlay.lockView, overlay.layoutParams);
                overlay.lockShown = true;
            }
        break;
        case 103:
            if (overlay.windowManager != null && overlay.lockView != null &&
                    overlay.lockShown) {
                overlay.removeLockView();
                overlay.lockShown = false;
            }
        break;
        default:
        break;
        }        
	}
}
