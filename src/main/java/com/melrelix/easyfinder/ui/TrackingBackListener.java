/*
 * Click handler for the tracking screen's up button; each click finishes the TrackingActivity it
 * holds.
 */
package com.melrelix.easyfinder.ui;

import android.view.View;

class TrackingBackListener implements View.OnClickListener {

    final TrackingActivity activity;

    TrackingBackListener(TrackingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
