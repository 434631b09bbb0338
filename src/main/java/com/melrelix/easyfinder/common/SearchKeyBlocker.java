package com.melrelix.easyfinder.common;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Shared by all DialogUtils builders. Keys other than search are left unhandled.
 */
final class SearchKeyBlocker
    implements android.content.DialogInterface.OnKeyListener
{

    SearchKeyBlocker()
    {
    }

    // Consumes the search key so it does not reach the dialog.
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
