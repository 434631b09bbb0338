/*
 * Login button handler for TrackingActivity. It logs event 1802 to both loggers, then opens
 * SignInChoiceActivity.
 */
package com.melrelix.easyfinder.ui;

import android.content.Intent;
import android.view.View;

import com.melrelix.easyfinder.account.ui.SignInChoiceActivity;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.NqLogger;

class TrackingLoginListener implements View.OnClickListener {

    final TrackingActivity activity;

    TrackingLoginListener(TrackingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NqLogger.logEvent("1802");
        EventTracker.logEvent(activity.getApplicationContext(), "1802");
        Intent intent = new Intent(activity, SignInChoiceActivity.class);
        // FromActivity is 7 from this screen and 6 from WipeDataLoginListener, so the two callers
        // send different values.
        intent.putExtra("FromActivity", 7);
        activity.startActivity(intent);
    }
}
