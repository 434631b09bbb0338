/*
 * Deletes the downloaded package at the activity's shared target path, if there is one. It then
 * sets the stored update type back to 0 and closes the activity.
 */
package com.melrelix.easyfinder.appupdate;

import android.text.TextUtils;
import android.view.View;

import com.melrelix.easyfinder.core.UserInfoKey;

import java.io.File;

class DeleteDownloadListener implements View.OnClickListener {
    final UpdateDownloaderActivity activity;
    
    DeleteDownloadListener(UpdateDownloaderActivity u) {
        activity = u;
    }
    
    @Override
    public void onClick(View v) {
        // A null or empty path skips the file step, but the type is still reset.
        if (!TextUtils.isEmpty(UpdateDownloaderActivity.targetFileName)) {
            File apk = new File(UpdateDownloaderActivity.targetFileName);
            if (apk.exists()) {
                apk.delete();
            }
        }
        activity.settings.setInt(UserInfoKey.softwareupdatetype, 0);
        activity.finish();
    }

}
