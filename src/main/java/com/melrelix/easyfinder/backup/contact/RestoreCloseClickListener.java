package com.melrelix.easyfinder.backup.contact;

import android.content.DialogInterface;

class RestoreCloseClickListener implements DialogInterface.OnClickListener {
    final ServerRestoreDoing activity;

    RestoreCloseClickListener(ServerRestoreDoing serverrestoredoing) {
        activity = serverrestoredoing;

    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        activity.closeActivity();
    }

}
