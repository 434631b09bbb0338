package com.melrelix.easyfinder.backup.contact;

import android.content.DialogInterface;
import android.content.Intent;

import com.melrelix.easyfinder.account.ui.SignInActivity;

/**
 * Dialog button handler that opens SignInActivity with the backup_relogin extra set to true. It
 * uses startActivityForResult with request code 0, so the owner receives the sign-in result back.
 */
class SignInRelaunchListener implements DialogInterface.OnClickListener {

    final ServerBackupDoing owner;

    SignInRelaunchListener(ServerBackupDoing sbd) {
        this.owner = sbd;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        Intent intent = new Intent(owner, SignInActivity.class);
        intent.putExtra("backup_relogin", true);
        owner.startActivityForResult(intent, 0);
    }

}
