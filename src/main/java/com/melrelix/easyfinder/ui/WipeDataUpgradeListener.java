/*
 * Upgrade button handler for WipeDataActivity. It starts payment with flag 3, then logs event 1701
 * to both loggers.
 */
package com.melrelix.easyfinder.ui;

import android.view.View;

import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.NqLogger;
import com.melrelix.easyfinder.payment.net.PaymentManager;

class WipeDataUpgradeListener implements View.OnClickListener {

    final WipeDataActivity activity;

    WipeDataUpgradeListener(WipeDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // TrackingUpgradeListener passes 2 here instead, so the flag differs between the two
        // screens.
        PaymentManager.startPaymentWithFlag(activity, activity.getApplicationContext(), 3);
        NqLogger.logEvent("1701");
        EventTracker.logEvent(activity.getApplicationContext(), "1701");
    }
}
