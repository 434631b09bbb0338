package com.melrelix.easyfinder.backup.contact;

import android.content.DialogInterface;

class RestoreNeutralClickListener implements DialogInterface.OnClickListener {
    final ServerRestoreDoing activity;

    RestoreNeutralClickListener(ServerRestoreDoing serverrestoredoing) {
        activity = serverrestoredoing;

    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        activity.closeActivity();
    }

}
