/*
 * Login button handler for WipeDataActivity. It logs event 1702 to both loggers, then opens
 * SignInChoiceActivity.
 */
package com.melrelix.easyfinder.ui;

import android.content.Intent;
import android.view.View;

import com.melrelix.easyfinder.account.ui.SignInChoiceActivity;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.NqLogger;

class WipeDataLoginListener implements View.OnClickListener {

    final WipeDataActivity activity;

    WipeDataLoginListener(WipeDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NqLogger.logEvent("1702");
        EventTracker.logEvent(activity.getApplicationContext(), "1702");
        Intent intent = new Intent(activity, SignInChoiceActivity.class);
        // FromActivity is 6 from this screen and 7 from TrackingLoginListener, so the two callers
        // send different values.
        intent.putExtra("FromActivity", 6);
        activity.startActivity(intent);
    }
}
