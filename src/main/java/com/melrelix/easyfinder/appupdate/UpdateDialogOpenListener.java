package com.melrelix.easyfinder.appupdate;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.UserInfoKey;

class UpdateDialogOpenListener implements DialogInterface.OnClickListener {
    final UpdateDialog dialog;

    UpdateDialogOpenListener(UpdateDialog d) {
        dialog = d;
    }

    public void onClick(DialogInterface dialog, int which) {
        // A skipped update (softwareupdatetype 1) is reset to 0 once the user chooses to open it.
        if(this.dialog.settings.getIntOr(UserInfoKey.softwareupdatetype, 0) == 1){
            this.dialog.settings.setInt(UserInfoKey.softwareupdatetype, 0);
        }
        
        // A reply that named no file has no type, and OK then does nothing.
        Integer type = this.dialog.requestParams.getAsInteger("type");
        LogUtil.warn("update", "type:"+type);
        switch(type == null ? 0 : type){
            // type 10 opens the link in the browser
            case 10:
                try {
                    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(this.dialog.requestParams.getAsString("src")));
                    this.dialog.startActivity(browser);
                } catch (Exception e) {
                    e.printStackTrace();
                    // No app takes the link: the system's chooser says so instead.
                    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(this.dialog.requestParams.getAsString("src")));
                    this.dialog.startActivity(Intent.createChooser(browser, null));
                }
                
                // Only the browser case finishes the dialog here. Type 9 hands off to the download
                // screen, and other types do nothing.
                this.dialog.finish();
                break;
            // type 9 downloads the new version in the app
            case 9:
                this.dialog.startDownloadActivity();
                break;
        }
        
    }
    
}
