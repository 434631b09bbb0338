package com.melrelix.easyfinder.account.ui;

import android.app.Dialog;
import android.view.View;

class LogoutConfirmListener implements View.OnClickListener {

    final SignOutActivity activity;
    final Dialog dialog;

    LogoutConfirmListener(SignOutActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Signs out, then leaves the account screen, which has no account left to show.
        dialog.dismiss();
        activity.clearAccountData(activity);
        activity.finish();
    }
}
