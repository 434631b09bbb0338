package com.melrelix.easyfinder.backup.contact;

import android.content.DialogInterface;
import android.view.KeyEvent;

class RestoreBackKeyListener implements DialogInterface.OnKeyListener {
    final ServerRestoreDoing activity;

    RestoreBackKeyListener(ServerRestoreDoing serverrestoredoing) {
        activity = serverrestoredoing;

    }

    @Override
    public boolean onKey(DialogInterface dialoginterface, int keyCode, KeyEvent keyevent) {
        boolean flag = false;
        // 4 is the back key
        if (keyCode == 4) {
            activity.dismissProgress();
            flag = true;
        }
        return flag;
    }

}
