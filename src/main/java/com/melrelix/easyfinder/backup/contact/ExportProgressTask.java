/*
 * Posted by ContactExporter to the handler, it writes "exported/total" into the progress dialog's
 * right view, using the count at the moment it runs.
 */
package com.melrelix.easyfinder.backup.contact;

class ExportProgressTask implements Runnable {
    final ContactExporter exporter;
    final int total;

    ExportProgressTask(ContactExporter exp, int count) {
        exporter = exp;
        total = count;
    }

    @Override
    public void run() {
        exporter.progressView.getRightView().setText(exporter.exportedCount + "/" + total);
    }
}
