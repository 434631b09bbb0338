package com.melrelix.easyfinder.backup.contact;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Intercepts the back key in a dialog. It calls the owner's dismissAndFinish and returns true, so
 * the default back handling is skipped. Every other key returns false.
 */
class ServerBackupKeyListener implements DialogInterface.OnKeyListener {

    final ServerBackupDoing owner;

    ServerBackupKeyListener(ServerBackupDoing sbd) {
        this.owner = sbd;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            owner.dismissAndFinish();
            handled = true;
        }
        return handled;
    }

}
