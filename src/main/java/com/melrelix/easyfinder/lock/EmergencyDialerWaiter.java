/*
 * Background thread that checks the foreground task once a second until one of the two emergency
 * dialer activities is on top. It then resets the static emergencyCallActive flag to false and
 * sends message 103 to the lock handler, which takes the overlay off screen so the dialer can be
 * used. LockOverlay.checkEmergencyDialer starts it right after setting that flag.
 */
package com.melrelix.easyfinder.lock;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;

import java.util.List;

class EmergencyDialerWaiter extends Thread {
	final LockOverlay overlay;
	final Context context;
	final Handler handler;
	EmergencyDialerWaiter(LockOverlay overlay, Context context, Handler handler) {
		this.overlay = overlay;
		this.context = context;
		this.handler = handler;
	}
	@Override
	public void run() {
    	while (true) {
    		ActivityManager am = (ActivityManager)context.getApplicationContext().
    				getSystemService(Context.ACTIVITY_SERVICE);
    		String currentActivity = "";
   			// Only the top task is asked for. On an empty list or a null topActivity,
   			// currentActivity stays the empty string, which matches neither name, so the loop
   			// keeps waiting.
   			List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
   			ActivityManager.RunningTaskInfo task = runningTaskInfo.isEmpty() ? null : runningTaskInfo.get(0);
   			if (task != null && task.topActivity != null) {
   				currentActivity = task.topActivity.getClassName();
   			}
   			if(currentActivity.equalsIgnoreCase("com.android.phone.EmergencyDialer") ||
   					currentActivity.equalsIgnoreCase("com.android.phone.SemcEmergencyDialer")) {
   				break;
   			} else {
   				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
   			}
    	}
    	LockOverlay.emergencyCallActive = false;
    	if(handler != null) {
    		handler.sendEmptyMessage(103);
    	}
	}
}
