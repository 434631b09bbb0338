/*
 * Handles the back key on a dialog by dismissing it. If a login is marked busy with a callback
 * registered, it reports cancellation and clears the shared static callback and busy flag.
 */
package com.melrelix.easyfinder.account;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {

    final OAuthProcessor processor;

    DialogKeyListener(OAuthProcessor oAuthProcessor) {
        processor = oAuthProcessor;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();

            if ((OAuthProcessor.callback != null) && OAuthProcessor.busy) {
                OAuthProcessor.callback.onCancel();
                OAuthProcessor.callback = null;
                OAuthProcessor.busy = false;
            }
        }
        // Returning false leaves the key event unconsumed.
        return false;
    }

}
