/*
 * Dialog click listener that ignores which button fired and calls the restore activity's
 * openContacts method.
 */
package com.melrelix.easyfinder.backup.contact;

import android.content.DialogInterface;

class RestoreOkClickListener    implements DialogInterface.OnClickListener {
    
    final ServerRestoreDoing activity;
    
    RestoreOkClickListener(ServerRestoreDoing activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.openContacts();
    }
}
