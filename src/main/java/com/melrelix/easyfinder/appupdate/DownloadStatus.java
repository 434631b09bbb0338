/*
 * Download outcomes passed to createIntent; unlike DownloadState, there is no READY.
 */
package com.melrelix.easyfinder.appupdate;

public enum DownloadStatus {
    DOWNLOADING,
    FAILED,
    PAUSED,
    COMPLETED
}
