/*
 * Handles a click on a backup prompt dialog. It logs event 1608 when the dialog's message equals
 * the first-backup string resource, and 1605 otherwise. It then asks the activity to ensure
 * sign-in and starts a backup only if that returns true. The dialog is dismissed in every case.
 */
package com.melrelix.easyfinder.backup.contact;

import android.app.Dialog;
import android.view.View;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.NqLogger;

class BackupDialogClickListener implements View.OnClickListener {

    final FindMyContactsActivity activity;
    final CharSequence message;
    final Dialog dialog;

    BackupDialogClickListener(FindMyContactsActivity activity, CharSequence message, Dialog dialog) {
        this.activity = activity;
        this.message = message;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The message is compared with the localized resource text, so only the exact first-backup
        // wording takes this branch.
        if (activity.getApplicationContext().getString(R.string.first_backup_msg).equals(message)) {
            NqLogger.logEvent("1608");
            EventTracker.logEvent(activity.getApplicationContext(), "1608");
        } else {
            NqLogger.logEvent("1605");
            EventTracker.logEvent(activity.getApplicationContext(), "1605");
        }
        // If ensureSignedIn returns false, no backup starts here, but the dialog is still
        // dismissed below.
        boolean signedIn = activity.ensureSignedIn("backup_sign_in", 1);
        if (signedIn) {
            activity.startBackup();
        }
        dialog.dismiss();
    }

}
