/*
 * Key listener for the uninstall progress dialog. It consumes the search key by returning true
 * only for it, so other keys are handled normally.
 */
package com.melrelix.easyfinder.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class UninstallKeyListener implements DialogInterface.OnKeyListener {

    final UninstallActivity activity;

    UninstallKeyListener(UninstallActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }

}
