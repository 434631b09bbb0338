/*
 * Handles the install button. It first drops the shared downloader and cancels its notification,
 * then installs the package if the file at the target path exists. When the system setting for
 * apps from unknown sources is off, it shows the activity's dialog instead of installing.
 */
package com.melrelix.easyfinder.appupdate;

import android.app.AlertDialog;
import android.provider.Settings;
import android.view.View;

import com.melrelix.easyfinder.core.UserInfoKey;

import java.io.File;

class InstallButtonListener implements View.OnClickListener {
    final UpdateDownloaderActivity activity;
    
    InstallButtonListener(UpdateDownloaderActivity u) {
        activity = u;
    }
    
    @Override
    public void onClick(View v) {
        if(UpdateDownloaderActivity.downloader != null){
            UpdateDownloaderActivity.downloader.cancelNotification();
            UpdateDownloaderActivity.downloader = null;            
        }
            
        // The downloader is already null at this point, so the file on disk alone decides whether
        // an install can proceed.
        File f = new File(UpdateDownloaderActivity.targetFileName);
        if (f.exists()) {
            // If the property "Unknown Sources" is unchecked, we have to inform user here.
            if(Settings.Secure.getInt(activity.getContentResolver(), 
                Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 0) {
            
                activity.unknownSourcesDialog.show();
                
            }else{
                activity.settings.setBoolean(UserInfoKey.softExitState, false);
                activity.installDownloadedApk();
                activity.finish();
            }
            
        }else{
            // A missing file only shows an alert, and the activity stays open.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("正在下载").setMessage("安装失败").setPositiveButton("安装私密", null).show();
        }
    }

}
