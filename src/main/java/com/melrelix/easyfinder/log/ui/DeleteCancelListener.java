package com.melrelix.easyfinder.log.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the delete confirmation of LogListActivity and keeps the records.
 */
class DeleteCancelListener implements View.OnClickListener {

    final LogListActivity activity;
    final Dialog dialog;

    DeleteCancelListener(LogListActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
