package com.melrelix.easyfinder.backup.contact;

import android.app.Dialog;
import android.view.View;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.NqLogger;

/**
 * Handles a click that logs event 1609 when the dialog's message equals the first-backup string
 * resource, and 1606 otherwise, then dismisses the dialog. Unlike BackupDialogClickListener, it
 * neither checks sign-in nor starts a backup.
 */
class FirstBackupConfirmListener implements View.OnClickListener {

    final FindMyContactsActivity activity;
    final CharSequence message;
    final Dialog dialog;

    FirstBackupConfirmListener(FindMyContactsActivity activity, CharSequence message, Dialog dialog) {
        this.activity = activity;
        this.message = message;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (activity.getApplicationContext().getString(R.string.first_backup_msg).equals(message)) {
            NqLogger.logEvent("1609");
            EventTracker.logEvent(activity.getApplicationContext(), "1609");
        } else {
            NqLogger.logEvent("1606");
            EventTracker.logEvent(activity.getApplicationContext(), "1606");
        }
        this.dialog.dismiss();
    }

}
