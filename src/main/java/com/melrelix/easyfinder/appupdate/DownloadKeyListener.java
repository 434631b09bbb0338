/*
 * Handles the back key on the download dialog. For a forced update, back is consumed while the
 * shared downloader is downloading; in any other state the app exits. Each back press that is not
 * consumed also finishes the activity and returns false.
 */
package com.melrelix.easyfinder.appupdate;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.melrelix.easyfinder.common.CommonUtils;

class DownloadKeyListener implements DialogInterface.OnKeyListener {
    final UpdateDownloaderActivity activity;
    
    DownloadKeyListener(UpdateDownloaderActivity u) {
        activity = u;
    }
    
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(activity.isForced){
                if(UpdateDownloaderActivity.downloader != null && UpdateDownloaderActivity.downloader.getState() == DownloadState.DOWNLOADING){
                    return true;
                }
                CommonUtils.exitApp(activity);
            }
            
            activity.finish();
        }
        
        return false;
    }

}
