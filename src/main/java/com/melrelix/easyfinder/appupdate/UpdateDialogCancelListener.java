/*
 * Finishes the owning UpdateDialog activity when its dialog is cancelled; the callback's own
 * dialog argument is ignored.
 */
package com.melrelix.easyfinder.appupdate;

import android.content.DialogInterface;

class UpdateDialogCancelListener implements DialogInterface.OnCancelListener {
    final UpdateDialog dialog;
    
    UpdateDialogCancelListener(UpdateDialog d) {
        dialog = d;
    }

    public void onCancel(DialogInterface dialog) {
        this.dialog.finish();
    }
}
