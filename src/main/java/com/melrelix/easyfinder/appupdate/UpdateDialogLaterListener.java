/*
 * Handles the later button. It resets the stored update type to 0 and starts a new check through
 * UpdateChecker when the dialog holds an update processor. It then ends the dialog's update check.
 */
package com.melrelix.easyfinder.appupdate;

import android.content.DialogInterface;

import com.melrelix.easyfinder.core.UserInfoKey;

class UpdateDialogLaterListener implements DialogInterface.OnClickListener {
    final UpdateDialog dialog;

    UpdateDialogLaterListener(UpdateDialog d) {
        dialog = d;
    }

    public void onClick(DialogInterface dialog, int which) {
        // restore the default.
        this.dialog.settings.setInt(UserInfoKey.softwareupdatetype, 0);
        if(this.dialog.updateProcessor != null) {
            new UpdateChecker(this.dialog.getApplicationContext()).checkUpdate();
            }
        this.dialog.finishUpdateCheck();

        }
    
}
