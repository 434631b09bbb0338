/*
 * Stand-in for the Google Analytics SDK's activity tracker (an analytics service, not rebuilt): it
 * counts the activities started and not yet stopped; nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {

    private static final EasyTracker instance = new EasyTracker();
    private int activeActivities;

    public static EasyTracker getInstance() {
        return instance;
    }

    public synchronized void activityStart(Activity activity) {
        activeActivities++;
    }

    public synchronized void activityStop(Activity activity) {
        if (activeActivities > 0) {
            activeActivities--;
        }
    }
}
