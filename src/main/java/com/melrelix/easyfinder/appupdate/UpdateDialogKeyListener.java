/*
 * Makes back on the update dialog exit the whole app and consumes the key; other keys return false
 * so the dialog still handles them.
 */
package com.melrelix.easyfinder.appupdate;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.melrelix.easyfinder.common.CommonUtils;

class UpdateDialogKeyListener implements DialogInterface.OnKeyListener {
    final UpdateDialog dialog;
    
    UpdateDialogKeyListener(UpdateDialog d) {
        dialog = d;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CommonUtils.exitApp(this.dialog);
            return true;
        }

        return false;
    }
}
