/*
 * Dialog click listener that asks the restore activity to dismiss its progress display, whichever
 * button was pressed.
 */
package com.melrelix.easyfinder.backup.contact;

import android.content.DialogInterface;

class RestoreCancelClickListener
    implements DialogInterface.OnClickListener {
    final ServerRestoreDoing activity;
    
    RestoreCancelClickListener(ServerRestoreDoing activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.dismissProgress();
    }
}
