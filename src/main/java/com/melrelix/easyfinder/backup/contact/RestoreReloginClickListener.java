package com.melrelix.easyfinder.backup.contact;

import android.content.DialogInterface;
import android.content.Intent;

import com.melrelix.easyfinder.account.ui.SignInActivity;

class RestoreReloginClickListener
    implements DialogInterface.OnClickListener {
    final ServerRestoreDoing activity;
    
    RestoreReloginClickListener(ServerRestoreDoing serverrestoredoing)
    {
        activity = serverrestoredoing;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        Intent intent = new Intent(activity, SignInActivity.class);
        intent.putExtra("restore_relogin", true);
        activity.startActivityForResult(intent, 0);
    }
}
