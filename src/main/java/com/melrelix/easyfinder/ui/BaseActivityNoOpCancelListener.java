/*
 * Cancel listener with an empty onCancel, for BaseActivity dialogs that close on cancel without
 * any further action.
 */
package com.melrelix.easyfinder.ui;

import android.content.DialogInterface;

class BaseActivityNoOpCancelListener implements DialogInterface.OnCancelListener {
    final BaseActivity activity;

    BaseActivityNoOpCancelListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
