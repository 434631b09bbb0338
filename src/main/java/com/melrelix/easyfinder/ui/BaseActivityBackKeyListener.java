package com.melrelix.easyfinder.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BaseActivityBackKeyListener implements DialogInterface.OnKeyListener {
    final BaseActivity activity;

    BaseActivityBackKeyListener(BaseActivity activity) {
        this.activity = activity;
    }

    // Consumes the search key so it cannot dismiss the dialog
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only keycode 84 (search) is consumed; back keeps its default behaviour whatever the
        // class name says.
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
