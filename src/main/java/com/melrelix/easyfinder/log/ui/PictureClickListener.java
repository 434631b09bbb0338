/*
 * Opens the snapshot picture of one log entry in an image viewer, using the PicturePath stored
 * with that entry.
 */
package com.melrelix.easyfinder.log.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.log.LogItem;

import java.io.File;

class PictureClickListener implements View.OnClickListener {

    final LogActivity logActivity;

    final LogItem item;

    PictureClickListener(LogActivity logActivity, LogItem item) {
        this.logActivity = logActivity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File intentFile = new File(item.picturePath);
        // A file that no longer exists gets a short failure toast instead of a viewer launched
        // with a dead file URI.
        if(!intentFile.exists()){
            Toast.makeText(logActivity, R.string.view_pic_failed, Toast.LENGTH_SHORT).show();
        }else{
        intent.setDataAndType(Uri.fromFile(intentFile), "image/*");
        logActivity.startActivity(intent);
        }

    }
}
