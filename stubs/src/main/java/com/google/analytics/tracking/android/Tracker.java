/*
 * Stand-in for the Google Analytics SDK's tracker (an analytics service, not rebuilt): each hit is
 * queued in memory until GAServiceManager.dispatch() drops it; nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {

    final String trackingId;
    final List<String> pendingHits = new ArrayList<String>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public synchronized void sendView(String screen) {
        pendingHits.add("view " + screen);
        GAServiceManager.getInstance().queue(this);
    }

    public synchronized void sendEvent(String category, String action, String label, Long value) {
        pendingHits.add("event " + category + " " + action + " " + label + " " + value);
        GAServiceManager.getInstance().queue(this);
    }
}
