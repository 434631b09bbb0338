/*
 * Handles the report choice in TipLoginDialog. It logs one event code, chosen by the type given at
 * construction, to both NqLogger and EventTracker, and then closes the dialog. Types outside 1 to
 * 3 log nothing but still close it.
 */
package com.melrelix.easyfinder.smart;

import android.view.View;

import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.NqLogger;

class TipLoginReportClickListener implements View.OnClickListener {
    
    final TipLoginDialog dialog;
    final int reportType;
    
    TipLoginReportClickListener(TipLoginDialog tipLoginDialog, int type) {
        this.dialog = tipLoginDialog;
        this.reportType = type;
    }

    @Override
    public void onClick(View v) {
        // Each case sends the same code to both loggers, using the dialog's application context
        // for EventTracker.
        switch(reportType) {

        case 1:
            NqLogger.logEvent("1425");
            EventTracker.logEvent(dialog.getApplicationContext(), "1425");
            break;
        case 2:
            NqLogger.logEvent("1431");
            EventTracker.logEvent(dialog.getApplicationContext(), "1431");
            break;
        case 3:
            NqLogger.logEvent("1434");
            EventTracker.logEvent(dialog.getApplicationContext(), "1434");
            break;
        default:
            break;
        }
        dialog.finish();
    }

}
