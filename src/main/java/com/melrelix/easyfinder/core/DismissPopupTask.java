/*
 * Closes the shared menu popup if one exists and is still showing when run.
 */
package com.melrelix.easyfinder.core;

final class DismissPopupTask implements Runnable
{
    @Override
    public void run()
    {
        if (MenuPopupHelper.menuPopup != null && MenuPopupHelper.menuPopup.isShowing())
        {
            MenuPopupHelper.menuPopup.dismiss();
        }
    }
}
