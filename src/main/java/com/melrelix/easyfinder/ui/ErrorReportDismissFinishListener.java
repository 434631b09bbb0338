/*
 * Button click handler for the error-report dialog that closes the dialog and then finishes
 * ErrorReportActivity without sending any report.
 */
package com.melrelix.easyfinder.ui;

import android.app.Dialog;
import android.view.View;

class ErrorReportDismissFinishListener implements View.OnClickListener {
    final ErrorReportActivity activity;
    final Dialog dialog;

    ErrorReportDismissFinishListener(ErrorReportActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        this.activity.finish();
    }
}
