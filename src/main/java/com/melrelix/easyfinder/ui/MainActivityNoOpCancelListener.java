/*
 * Cancel listener for MainActivity dialogs with an empty onCancel, so cancelling just closes the
 * dialog and triggers nothing else.
 */
package com.melrelix.easyfinder.ui;

import android.content.DialogInterface;

class MainActivityNoOpCancelListener implements DialogInterface.OnCancelListener {
    final MainActivity activity;

    MainActivityNoOpCancelListener(MainActivity activity) {
    	this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
