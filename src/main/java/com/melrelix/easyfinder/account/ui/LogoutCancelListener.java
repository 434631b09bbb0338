/*
 * Dismisses the dialog on a tap and does nothing else; unlike LogoutConfirmListener, it neither
 * clears the account nor closes the screen.
 */
package com.melrelix.easyfinder.account.ui;

import android.app.Dialog;
import android.view.View;

class LogoutCancelListener implements View.OnClickListener {

    final SignOutActivity activity;
    final Dialog dialog;

    LogoutCancelListener(SignOutActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
