package com.melrelix.easyfinder.backup.contact;

import android.content.DialogInterface;

class RestoreOkClickListener    implements DialogInterface.OnClickListener {
    
    final ServerRestoreDoing activity;
    
    RestoreOkClickListener(ServerRestoreDoing serverrestoredoing)
    {
        activity = serverrestoredoing;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        activity.openContacts();
    }
}
