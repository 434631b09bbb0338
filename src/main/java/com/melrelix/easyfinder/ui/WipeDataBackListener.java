/*
 * Click handler for the wipe-data screen's up button; each click finishes the WipeDataActivity it
 * holds.
 */
package com.melrelix.easyfinder.ui;

import android.view.View;

class WipeDataBackListener implements View.OnClickListener {

    final WipeDataActivity activity;

    WipeDataBackListener(WipeDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
