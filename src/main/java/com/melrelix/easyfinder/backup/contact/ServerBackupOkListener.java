package com.melrelix.easyfinder.backup.contact;

import android.content.DialogInterface;

/**
 * Dialog button handler that calls the owner's dismissAndFinish, the same action
 * ServerBackupKeyListener takes for the back key.
 */
class ServerBackupOkListener implements DialogInterface.OnClickListener {

    final ServerBackupDoing owner;

    ServerBackupOkListener(ServerBackupDoing sbd) {
        this.owner = sbd;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.dismissAndFinish();
    }

}
