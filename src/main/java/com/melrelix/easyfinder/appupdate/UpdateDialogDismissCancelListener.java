/*
 * Finishes the owning UpdateDialog when its dialog is cancelled, the same way
 * UpdateDialogCancelListener does.
 */
package com.melrelix.easyfinder.appupdate;

import android.content.DialogInterface;

class UpdateDialogDismissCancelListener implements DialogInterface.OnCancelListener {
    final UpdateDialog dialog;
    
    UpdateDialogDismissCancelListener(UpdateDialog d) {
        dialog = d;
    }

    public void onCancel(DialogInterface dialog) {
        this.dialog.finish();
    }
}
