/*
 * Consumes the search key in a dialog by returning true for it, so the dialog's default handling
 * does not act on it. Every other key returns false and is handled as usual. The owner field is
 * not used.
 */
package com.melrelix.easyfinder.backup.contact;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener implements DialogInterface.OnKeyListener {

    final ServerBackupDoing owner;

    SearchKeyListener(ServerBackupDoing sbd) {
        this.owner = sbd;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean isSearchKey = false;
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            isSearchKey = true;
        }
        return isSearchKey;
    }

}
