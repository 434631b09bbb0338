/*
 * Cancel listener for BaseActivity dialogs whose onCancel does nothing, so cancelling only closes
 * the dialog without side effects.
 */
package com.melrelix.easyfinder.ui;

import android.content.DialogInterface;

class BaseActivityIgnoreCancelListener implements DialogInterface.OnCancelListener {
    final BaseActivity activity;

    BaseActivityIgnoreCancelListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
