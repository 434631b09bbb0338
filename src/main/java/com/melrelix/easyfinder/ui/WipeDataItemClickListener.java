/*
 * Handles a tap in WipeDataActivity's overflow popup. Position 0 opens the payment page, position
 * 1 shows the cancel-upgrade dialog, and any other position only closes the menu.
 */
package com.melrelix.easyfinder.ui;

import android.view.View;
import android.widget.AdapterView;

import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.core.MenuPopupHelper;

class WipeDataItemClickListener implements AdapterView.OnItemClickListener {

    final WipeDataActivity activity;

    WipeDataItemClickListener(WipeDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                CommonUtils.openPaymentPage(activity.getApplicationContext());
                break;
            case 1:
                activity.showCancelUpgradeDialog();
                break;
        }
        // The popup is closed with a delay after every tap, including unmatched positions.
        MenuPopupHelper.dismissMenuDelayed();
    }
}
