/*
 * Key listener for a SplashActivity dialog. It consumes the search key by returning true for it
 * and lets every other key pass through.
 */
package com.melrelix.easyfinder.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SplashSearchKeyListener implements DialogInterface.OnKeyListener {

    final SplashActivity activity;

    SplashSearchKeyListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
