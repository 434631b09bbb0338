/*
 * Handles skipping the install. It clears the shared downloader and its notification, then closes
 * the screen. A forced update exits the whole app; otherwise update type 1 is stored, which the
 * update dialog's listeners later reset to 0.
 */
package com.melrelix.easyfinder.appupdate;

import android.view.View;

import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.core.UserInfoKey;

class SkipInstallListener implements View.OnClickListener {
    final UpdateDownloaderActivity activity;
    
    SkipInstallListener(UpdateDownloaderActivity u) {
        activity = u;
    }
    
    @Override
    public void onClick(View v) {        
        if(UpdateDownloaderActivity.downloader != null) {
            UpdateDownloaderActivity.downloader.cancelNotification();
            UpdateDownloaderActivity.downloader = null;            
        }
        activity.finish();
        if(activity.isForced){
            CommonUtils.exitApp(activity);
        }else{            
            activity.settings.setInt(UserInfoKey.softwareupdatetype, 1);
        }
    }

}
