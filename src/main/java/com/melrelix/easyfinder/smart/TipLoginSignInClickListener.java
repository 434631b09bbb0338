/*
 * Handles the sign-in choice in TipLoginDialog. Depending on the type given at construction, it
 * logs an event and sets the dialog's state. It then opens SignInChoiceActivity with that state as
 * the FromActivity extra and closes the dialog.
 */
package com.melrelix.easyfinder.smart;

import android.content.Intent;
import android.view.View;

import com.melrelix.easyfinder.account.ui.SignInChoiceActivity;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.NqLogger;

class TipLoginSignInClickListener implements View.OnClickListener {
    
    final TipLoginDialog dialog;
    final int loginType;
    
    TipLoginSignInClickListener(TipLoginDialog tipLoginDialog, int type) {
        this.dialog = tipLoginDialog;
        this.loginType = type;
    }

    @Override
    public void onClick(View v) {
        // Types 1, 2, 3 and 4 set states 2, 4, 5 and 11; only types 1 to 3 log an event.
        switch (loginType) {
        case 1:
            NqLogger.logEvent("1424");
            EventTracker.logEvent(dialog.getApplicationContext(), "1424");
            dialog.state = 2;
            break;
        case 2:
            NqLogger.logEvent("1430");
            EventTracker.logEvent(dialog.getApplicationContext(), "1430");
            dialog.state = 4;
            break;
        case 3:
            NqLogger.logEvent("1433");
            EventTracker.logEvent(dialog.getApplicationContext(), "1433");
            dialog.state = 5;
            break;
        case 4:
            dialog.state = 11;
            break;
        // An unknown type leaves dialog.state untouched, so whatever value it already held is
        // passed on in the extra.
        default:
            break;
        }
        
        Intent intent = new Intent(dialog.getApplicationContext(), SignInChoiceActivity.class);
        intent.putExtra("FromActivity", dialog.state);
        dialog.startActivity(intent);
        dialog.finish();
    }

}
