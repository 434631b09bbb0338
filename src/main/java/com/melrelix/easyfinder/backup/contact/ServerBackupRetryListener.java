package com.melrelix.easyfinder.backup.contact;

import android.content.DialogInterface;

/**
 * Dialog button handler that runs the owner's startUpload again. The clicked dialog and button id
 * are unused.
 */
class ServerBackupRetryListener implements DialogInterface.OnClickListener {

    final ServerBackupDoing owner;

    ServerBackupRetryListener(ServerBackupDoing sbd) {
        this.owner = sbd;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.startUpload();
    }

}
