/*
 * A dialog button handler that closes the restore screen through ServerRestoreDoing.closeActivity,
 * ignoring which button was pressed.
 */
package com.melrelix.easyfinder.backup.contact;

import android.content.DialogInterface;

class RestoreCloseClickListener implements DialogInterface.OnClickListener {
    final ServerRestoreDoing activity;

    RestoreCloseClickListener(ServerRestoreDoing activity) {
        this.activity = activity;

    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.closeActivity();
    }

}
