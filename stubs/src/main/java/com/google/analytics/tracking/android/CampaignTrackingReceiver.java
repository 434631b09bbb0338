/*
 * Stand-in for the Google Analytics SDK's install-referrer receiver (an analytics service, not
 * rebuilt): it takes the referrer broadcast and records nothing.
 */
package com.google.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
