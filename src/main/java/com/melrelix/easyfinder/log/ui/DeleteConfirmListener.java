package com.melrelix.easyfinder.log.ui;

import android.app.Dialog;
import android.view.View;

import com.melrelix.easyfinder.log.LogDao;

/**
 * Deletes every log record and its pictures, then shows the empty state and closes the dialog.
 */
class DeleteConfirmListener implements View.OnClickListener {

    final LogListActivity activity;
    final Dialog dialog;

    DeleteConfirmListener(LogListActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        LogDao.deleteAll(activity.appContext);
        activity.deleteLogFiles();
        activity.updateEmptyState();
        dialog.dismiss();
    }
}
