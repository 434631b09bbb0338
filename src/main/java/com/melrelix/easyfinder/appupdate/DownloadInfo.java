/*
 * Holds the total content length that FileDownloader saves for resuming downloads.
 */
package com.melrelix.easyfinder.appupdate;

public final class DownloadInfo 
{
    public long contentLength;
}
