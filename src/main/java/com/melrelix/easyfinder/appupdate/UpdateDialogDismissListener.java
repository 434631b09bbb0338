/*
 * Ends the update check through the owning UpdateDialog when a dialog button is clicked, whichever
 * button it was.
 */
package com.melrelix.easyfinder.appupdate;

import android.content.DialogInterface;

class UpdateDialogDismissListener implements DialogInterface.OnClickListener {
    final UpdateDialog dialog;
    
    UpdateDialogDismissListener(UpdateDialog d) {
        dialog = d;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.dialog.finishUpdateCheck();
    }
}
