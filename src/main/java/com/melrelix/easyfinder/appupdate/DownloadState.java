/*
 * States of a download, including READY before any transfer starts.
 */
package com.melrelix.easyfinder.appupdate;

public enum DownloadState {
    READY,
    DOWNLOADING,
    FAILED,
    PAUSED,
    COMPLETED

}
