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

    // Consumes the search key (keycode 84) so it does not reach the dialog.
    public boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent)
    {
        return i == 84;
    }
}
