/*
 * Opens the feedback report screen when the attached view is tapped, starting ReportEmailDialog as
 * a new activity from the held SmartMapActivity.
 */
package com.melrelix.easyfinder.smart;

import android.content.Intent;
import android.view.View;

import com.melrelix.easyfinder.setting.ReportEmailDialog;

class FeedbackClickListener implements View.OnClickListener {
    
    final SmartMapActivity activity;
    
    FeedbackClickListener(SmartMapActivity smartMapActivity) {
        this.activity = smartMapActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ReportEmailDialog.class);
        activity.startActivity(intent);
    }

}
