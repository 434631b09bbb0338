/*
 * Stand-in for the Google Analytics SDK's dispatcher (an analytics service, not rebuilt): dispatch
 * empties the queued hits; nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import java.util.LinkedHashSet;
import java.util.Set;

public class GAServiceManager {

    private static final GAServiceManager instance = new GAServiceManager();
    private final Set<Tracker> waiting = new LinkedHashSet<Tracker>();

    public static GAServiceManager getInstance() {
        return instance;
    }

    synchronized void queue(Tracker tracker) {
        waiting.add(tracker);
    }

    public synchronized void dispatch() {
        for (Tracker tracker : waiting) {
            synchronized (tracker) {
                tracker.pendingHits.clear();
            }
        }
        waiting.clear();
    }
}
