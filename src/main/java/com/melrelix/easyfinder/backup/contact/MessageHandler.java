/*
 * Passes only messages whose what is 12 to ContactBackupManager.handleMessage. ContactImporter and
 * PathLookupTask use that code for their results. Every message, including those, then also
 * reaches the base Handler.
 */
package com.melrelix.easyfinder.backup.contact;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {

    final ContactBackupManager owner;

    MessageHandler(ContactBackupManager cbm) {
        this.owner = cbm;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case 12:
                owner.handleMessage(msg);
                break;
        }
        super.handleMessage(msg);
    }

}
