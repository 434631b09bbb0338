package com.melrelix.easyfinder.backup.contact;

import android.content.DialogInterface;

class RestoreCancelClickListener
    implements DialogInterface.OnClickListener {
    final ServerRestoreDoing activity;
    
    RestoreCancelClickListener(ServerRestoreDoing serverrestoredoing)
    {
        activity = serverrestoredoing;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        activity.dismissProgress();
    }
}
