package com.melrelix.easyfinder.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BaseActivitySearchKeyListener implements DialogInterface.OnKeyListener {
    final BaseActivity activity;

    BaseActivitySearchKeyListener(BaseActivity activity) {
        this.activity = activity;
    }

    // Consumes the search key so it cannot dismiss the dialog
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only search is consumed; back keeps its default behaviour.
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
