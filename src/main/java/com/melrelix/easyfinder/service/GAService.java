/*
 * Service that, on each start, sends an install_event view to Google Analytics, dispatches it at
 * once, and schedules GAServiceStopTask to run 60 seconds later.
 */
package com.melrelix.easyfinder.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.melrelix.easyfinder.core.LogUtil;

import java.util.Timer;

public class GAService extends Service
{
   

    private Timer timer = null;
    private static int delayMillis;
    private Context appContext; 
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        appContext = this.getApplicationContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        
        // Cancelling the previous timer on a repeat start leaves only one pending task, so the
        // 60-second delay counts from the latest start.
        if (timer != null) {
            timer.cancel();
           
        }
        timer = new Timer();
        delayMillis = 60000;
        timer.schedule(new GAServiceStopTask(this), delayMillis);
        trackEvent("install_event");
     
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

	private void trackEvent(String actionEvent) {
		GoogleAnalytics.getInstance(appContext).getTracker("UA-00000000-0").sendView(actionEvent);
		GAServiceManager.getInstance().dispatch();
	}

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LogUtil.info("GAService", "GAService onDestroy()");
        
        // Cancels any pending task so it cannot fire after the service is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }
}
