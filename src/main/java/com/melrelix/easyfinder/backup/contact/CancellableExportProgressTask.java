/*
 * Runnable posted by CancellableContactExporter that sets the progress dialog's right text to
 * "exported/total", for example "2/5".
 */
package com.melrelix.easyfinder.backup.contact;

class CancellableExportProgressTask implements Runnable {
    final CancellableContactExporter exporter;
    final int total;

    CancellableExportProgressTask(CancellableContactExporter exp, int count) {
        exporter = exp;
        total = count;
    }

    @Override
    public void run() {
        exporter.progressView.getRightView().setText(exporter.exportedCount + "/" + total);
    }
}
