/*
 * Always ends the backup through finishBackup(false), whatever backupSucceeded holds at the time.
 */
package com.melrelix.easyfinder.backup.contact;

class ResetRunnable implements Runnable {

    final ContactBackupManager owner;

    ResetRunnable(ContactBackupManager cbm) {
        this.owner = cbm;
    }

    @Override
    public void run() {
        owner.finishBackup(false);
    }

}
