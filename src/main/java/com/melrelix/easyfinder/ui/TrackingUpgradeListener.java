/*
 * Upgrade button handler for TrackingActivity. It starts payment with flag 2, then logs event 1801
 * to both loggers.
 */
package com.melrelix.easyfinder.ui;

import android.view.View;

import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.NqLogger;
import com.melrelix.easyfinder.payment.net.PaymentManager;

class TrackingUpgradeListener implements View.OnClickListener {

    final TrackingActivity activity;

    TrackingUpgradeListener(TrackingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // WipeDataUpgradeListener passes 3 here instead, so the flag differs between the two
        // screens.
        PaymentManager.startPaymentWithFlag(activity, activity.getApplicationContext(), 2);
        NqLogger.logEvent("1801");
        EventTracker.logEvent(activity.getApplicationContext(), "1801");
    }
}
