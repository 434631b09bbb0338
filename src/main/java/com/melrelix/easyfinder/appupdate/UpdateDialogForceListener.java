/*
 * Acts on a dialog button according to the stored update type. Type 1 closes the dialog activity
 * and resets the type to 0. Type 2 is treated as a forced update and exits the app. Any other
 * value does nothing.
 */
package com.melrelix.easyfinder.appupdate;

import android.content.DialogInterface;

import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.UserInfoKey;

class UpdateDialogForceListener implements DialogInterface.OnClickListener {
    final UpdateDialog dialog;

    UpdateDialogForceListener(UpdateDialog d) {
        dialog = d;
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (this.dialog.settings.getIntOr(UserInfoKey.softwareupdatetype, 0)) {
            case 1:
                this.dialog.finish();
                this.dialog.settings.setInt(UserInfoKey.softwareupdatetype, 0);

                break;
            case 2:
                LogUtil.warn("UpdateDialog", "force update");
                CommonUtils.exitApp(this.dialog);
                break;

        }
    }
}
