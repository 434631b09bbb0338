/*
 * A dialog button handler that restarts the restore by calling ServerRestoreDoing.startDownload,
 * ignoring which button was pressed.
 */
package com.melrelix.easyfinder.backup.contact;

import android.content.DialogInterface;

class RestoreRetryClickListener implements DialogInterface.OnClickListener {
    final ServerRestoreDoing activity;

    RestoreRetryClickListener(ServerRestoreDoing activity) {
        this.activity = activity;

    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.startDownload();
    }

}
