/*
 * Contract through which a downloader gets a context, builds an intent for a status, and reports
 * byte progress and status changes.
 */
package com.melrelix.easyfinder.appupdate;

import android.content.Context;
import android.content.Intent;

public interface DownloadListener {
    
    Context getContext();
    
    Intent createIntent(Context context, DownloadStatus ds);
    
    void onProgress(long written, long total);

    void onStatusChanged(int taskId);

}
