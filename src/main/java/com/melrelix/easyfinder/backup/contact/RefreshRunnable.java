/*
 * Ends the backup through finishBackup, passing backupSucceeded as it is when the runnable runs,
 * not when it is created.
 */
package com.melrelix.easyfinder.backup.contact;

class RefreshRunnable implements Runnable {

    final ContactBackupManager owner;

    RefreshRunnable(ContactBackupManager cbm) {
        this.owner = cbm;
    }

    @Override
    public void run() {
        owner.finishBackup(owner.backupSucceeded);
    }

}
