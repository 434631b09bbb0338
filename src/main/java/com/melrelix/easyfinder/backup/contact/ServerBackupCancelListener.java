/*
 * Dialog button handler that calls the owning screen's finishAndClear. The clicked dialog and
 * button id are ignored.
 */
package com.melrelix.easyfinder.backup.contact;

import android.content.DialogInterface;

class ServerBackupCancelListener implements DialogInterface.OnClickListener {

    final ServerBackupDoing owner;

    ServerBackupCancelListener(ServerBackupDoing sbd) {
        this.owner = sbd;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.finishAndClear();
    }

}
