/*
 * Click handler that finishes the SettingActivity it holds, closing that screen on each click.
 */
package com.melrelix.easyfinder.ui;

import android.view.View;

class SettingBackListener implements View.OnClickListener {

    final SettingActivity activity;

    SettingBackListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
