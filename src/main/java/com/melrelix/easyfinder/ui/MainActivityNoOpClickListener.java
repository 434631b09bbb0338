/*
 * Dialog button listener for MainActivity whose onClick ignores the dialog and the pressed button,
 * so a click runs no code of its own.
 */
package com.melrelix.easyfinder.ui;

import android.content.DialogInterface;

class MainActivityNoOpClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainActivityNoOpClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
