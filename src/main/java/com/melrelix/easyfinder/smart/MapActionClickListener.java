/*
 * Handles the map screen's action button. It turns on the snapshot and locate settings when an
 * account email is stored, and it opens a login prompt when no account exists. It then closes the
 * map activity in every case.
 */
package com.melrelix.easyfinder.smart;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.melrelix.android.AccountHelper;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.NqLogger;

class MapActionClickListener implements View.OnClickListener {
    
    final SmartMapActivity activity;
    
    MapActionClickListener(SmartMapActivity smartMapActivity) {
        this.activity = smartMapActivity;
    }

    @Override
    public void onClick(View v) {
        // Both settings are switched on only when an email is stored; with no email they keep
        // whatever values they already had.
        if(!TextUtils.isEmpty(AccountHelper.getEmail(activity.context))){
            SmartSettings.setSnapshotEnabled(activity.getApplicationContext(), true);
            SmartSettings.setLocateEnabled(activity.getApplicationContext(), true);
        }
        if(AccountHelper.isAccountEmpty(activity.context)){
            Intent intent = new Intent(activity.getApplicationContext(), TipLoginDialog.class);
            // TipLoginDialog receives 1 under the "type" extra to mark this prompt as coming from
            // the map action.
            intent.putExtra("type", 1);
            activity.startActivity(intent);
            NqLogger.logEvent("1423");
            EventTracker.logEvent(activity.context, "1423");
        }
        // finish runs whether or not the login prompt was started.
        activity.finish();
        
    }

}
