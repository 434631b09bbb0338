/*
 * Handles the cancel button of the download screen. It resets the shared downloader, deletes its
 * files and clears it, then blanks the size text and closes the activity.
 */
package com.melrelix.easyfinder.appupdate;

import android.view.View;

import com.melrelix.easyfinder.core.LogUtil;

class CancelDownloadListener implements View.OnClickListener {
    final UpdateDownloaderActivity activity;
    
    CancelDownloadListener(UpdateDownloaderActivity u) {
        activity = u;
    }
    
    @Override
    public void onClick(View v) {
        LogUtil.debug("Hello", "about to cancel...");
        // The downloader is a static field shared by every listener, so it is set to null here; a
        // later retry then builds a new one.
        if(UpdateDownloaderActivity.downloader != null){
            UpdateDownloaderActivity.downloader.reset();
            UpdateDownloaderActivity.downloader.deleteFiles();
            UpdateDownloaderActivity.downloader = null;
            
        }
                
        activity.downloadSizeView.setText("");
        
        LogUtil.debug("Hello", "about to delete downloads...");
        activity.finish();
        
    }

}
