package com.melrelix.easyfinder.backup.contact;

/**
 * Creates a ContactExporter from the manager's base path, context and handler, and starts it.
 */
class WorkerStarter implements Runnable {

    final ContactBackupManager owner;

    WorkerStarter(ContactBackupManager cbm) {
        this.owner = cbm;
    }

    @Override
    public void run() {
        ContactExporter exporter = new ContactExporter(owner.basePath, owner.context, owner.handler);
        exporter.start();
    }

}
