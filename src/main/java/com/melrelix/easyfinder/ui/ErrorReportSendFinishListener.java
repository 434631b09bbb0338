/*
 * Button click handler for the error-report dialog: asks ErrorReportActivity to send its report
 * first, while the activity is still running, then dismisses the dialog and finishes the activity.
 */
package com.melrelix.easyfinder.ui;

import android.app.Dialog;
import android.view.View;

class ErrorReportSendFinishListener implements View.OnClickListener {
    final ErrorReportActivity activity;
    final Dialog dialog;

    ErrorReportSendFinishListener(ErrorReportActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.activity.sendErrorReport();
        this.dialog.dismiss();
        this.activity.finish();
    }
}
