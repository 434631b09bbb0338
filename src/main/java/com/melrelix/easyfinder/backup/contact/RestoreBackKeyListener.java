/*
 * Key listener for the restore progress dialog. Pressing Back asks the restore activity to dismiss
 * its progress display and consumes the key.
 */
package com.melrelix.easyfinder.backup.contact;

import android.content.DialogInterface;
import android.view.KeyEvent;

class RestoreBackKeyListener implements DialogInterface.OnKeyListener {
    final ServerRestoreDoing activity;

    RestoreBackKeyListener(ServerRestoreDoing activity) {
        this.activity = activity;

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.dismissProgress();
            handled = true;
        }
        // Any key other than Back returns false, so the dialog handles it normally.
        return handled;
    }

}
