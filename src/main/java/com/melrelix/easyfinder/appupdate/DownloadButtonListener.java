/*
 * Reacts to the download screen's one multi-purpose button by comparing its current label with
 * string resources, so the label works as the screen's state. The background label sends the user
 * to the home screen for a forced update, which leaves the activity alive, or else closes the
 * activity. The retry and pause labels resume the download through the static downloader shared
 * with the other listeners. Any exception while resuming is printed and ignored.
 */
package com.melrelix.easyfinder.appupdate;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.melrelix.android.NetworkUtils;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.core.LogUtil;

// Handles the background / retry / pause button of the download screen.
class DownloadButtonListener implements View.OnClickListener {
    final UpdateDownloaderActivity activity;
    
    DownloadButtonListener(UpdateDownloaderActivity u){
        activity = u;
    }
    
    @Override
    public void onClick(View v) {
        Button button = (Button)v;
        String label = button.getText().toString();
        
        if(label.equals(activity.getResources().getString(R.string.download_in_backgroud))){
            
            // For a forced update the activity is not finished; the home intent only moves it out
            // of view.
            if(activity.isForced){
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addCategory(Intent.CATEGORY_HOME);
                activity.startActivity(i);
            }else{
                activity.finish();
            }
            
        }else if(label.equals(activity.getResources().getString(R.string.retry)) || label.equals(activity.getResources().getString(R.string.pause))){ // resume download
            try {
                if(!NetworkUtils.isNetworkConnected(activity)){
                    Toast.makeText(activity.getApplicationContext(), R.string.text_network_conn_failed, Toast.LENGTH_SHORT).show();
                }else{
                    // The label is switched back first, so a second tap takes the background
                    // branch.
                    activity.runInBackgroundButton.setText(R.string.download_in_backgroud);
                    activity.downloadMsgView.setText(R.string.downloading_app);
                    
                    LogUtil.debug("UpdateDownloaderActivity", "about to restore...");
                    // Cancelling or installing leaves the downloader null, so it is rebuilt here
                    // from the activity's url and target path.
                    if(UpdateDownloaderActivity.downloader == null){
                        UpdateDownloaderActivity.downloader = new FileDownloader(activity, activity.url, UpdateDownloaderActivity.targetFileName);
                        
                    }
                    UpdateDownloaderActivity.downloader.startDownload();
                }
                
            }catch(Exception e) {
                e.printStackTrace();
            }
            
        }
        
    }

}
