/*
 * Builds and shows the tracking screen's overflow popup. The popup is anchored at the activity's
 * overflowButton, and taps are routed to the activity's overflowItemClickListener.
 */
package com.melrelix.easyfinder.ui;

import android.view.View;

import com.melrelix.android.AccountHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.core.MenuPopupHelper;

class TrackingOverflowListener implements View.OnClickListener {

    final TrackingActivity activity;

    TrackingOverflowListener(TrackingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String[] items;
        // Both items appear only when full features are unavailable and the user type is not
        // TYPE_TRIAL. Otherwise only the license-key item shows, so position 1 can be tapped only
        // in the first case.
        if (!AccountHelper.canUseFullFeatures(activity.getApplicationContext())
                && AccountHelper.getUserType(activity.getApplicationContext()) != AccountHelper.TYPE_TRIAL) {
            items = new String[] { activity.getString(R.string.tracking_license_key),
                    activity.getString(R.string.wipe_data_upgrade_cancel) };
        } else {
            items = new String[] { activity.getString(R.string.tracking_license_key) };
        }
        MenuPopupHelper.showStringMenu(activity, items, activity.overflowItemClickListener,
                activity.overflowButton);
    }
}
