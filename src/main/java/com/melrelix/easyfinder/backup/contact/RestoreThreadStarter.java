/*
 * Runnable that builds a ContactImporter from the restore activity's vcf path, handler and
 * progress dialog. It stores the importer in the activity's pendingTask, then starts it.
 */
package com.melrelix.easyfinder.backup.contact;

class RestoreThreadStarter   implements Runnable {
    
    final ServerRestoreDoing activity;
    
    RestoreThreadStarter(ServerRestoreDoing activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.pendingTask = new ContactImporter(activity.vcfPath, activity, activity.messageHandler, activity.progressDialog);
        activity.pendingTask.start();
    }
}
