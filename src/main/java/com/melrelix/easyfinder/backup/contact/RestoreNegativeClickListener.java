package com.melrelix.easyfinder.backup.contact;

import android.content.DialogInterface;

class RestoreNegativeClickListener implements DialogInterface.OnClickListener {
    final ServerRestoreDoing activity;

    RestoreNegativeClickListener(ServerRestoreDoing serverrestoredoing) {
        activity = serverrestoredoing;

    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        activity.startDownload();
    }

}
