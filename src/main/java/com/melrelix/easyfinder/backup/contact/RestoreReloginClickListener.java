/*
 * Dialog click listener that sends the user from the restore activity to SignInActivity.
 */
package com.melrelix.easyfinder.backup.contact;

import android.content.DialogInterface;
import android.content.Intent;

import com.melrelix.easyfinder.account.ui.SignInActivity;

class RestoreReloginClickListener
    implements DialogInterface.OnClickListener {
    final ServerRestoreDoing activity;
    
    RestoreReloginClickListener(ServerRestoreDoing activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Intent intent = new Intent(activity, SignInActivity.class);
        // The restore_relogin extra marks this sign-in as started from restore.
        intent.putExtra("restore_relogin", true);
        // Starting it for a result with request code 0 gives the restore activity a callback when
        // sign-in returns.
        activity.startActivityForResult(intent, 0);
    }
}
