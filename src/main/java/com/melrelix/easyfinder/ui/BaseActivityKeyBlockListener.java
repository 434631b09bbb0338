package com.melrelix.easyfinder.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BaseActivityKeyBlockListener implements DialogInterface.OnKeyListener {
    final BaseActivity activity;

    BaseActivityKeyBlockListener(BaseActivity activity) {
        this.activity = activity;
    }

    // Consumes the search key so it cannot dismiss the dialog
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Every other key, back included, falls through to default
        // handling.
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
