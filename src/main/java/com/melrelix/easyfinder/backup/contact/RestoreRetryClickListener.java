package com.melrelix.easyfinder.backup.contact;

import android.content.DialogInterface;

class RestoreRetryClickListener implements DialogInterface.OnClickListener {
    final ServerRestoreDoing activity;

    RestoreRetryClickListener(ServerRestoreDoing serverrestoredoing) {
        activity = serverrestoredoing;

    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        activity.startDownload();
    }

}
