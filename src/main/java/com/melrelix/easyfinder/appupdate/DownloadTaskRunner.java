/*
 * Runs a FileDownloader's startDownload on the thread that executes it, and prints any exception
 * instead of letting it end that thread.
 */
package com.melrelix.easyfinder.appupdate;

class DownloadTaskRunner implements Runnable {
    final FileDownloader downloader;

    DownloadTaskRunner(FileDownloader d){
        downloader = d;
    }

    @Override
    public void run() {
        try {
            downloader.startDownload();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
