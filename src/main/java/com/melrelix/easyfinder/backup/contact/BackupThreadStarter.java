/*
 * Runnable that builds a CancellableContactExporter from the backup activity's vCard path, message
 * handler and progress dialog. It stores the exporter in the activity's pendingTask before
 * starting it, so the activity holds a reference to the running task.
 */
package com.melrelix.easyfinder.backup.contact;

class BackupThreadStarter implements Runnable {
    final ServerBackupDoing activity;
    
    BackupThreadStarter(ServerBackupDoing activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.pendingTask = new CancellableContactExporter(activity.vcardPath, activity, activity.messageHandler, activity.progressDialog);
        activity.pendingTask.start();
    }
}
