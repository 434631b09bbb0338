/*
 * Cancel handler for the SMS-register prompt. It clears the stored write-to-system-db and sent
 * flags, posts message 207 to the manager's handler and then resets the manager.
 */
package com.melrelix.easyfinder.payment.net;

import android.content.DialogInterface;

import com.melrelix.easyfinder.core.GuideKey;

class ResetClickListener implements DialogInterface.OnClickListener {
    final SmsRegisterManager manager;

    ResetClickListener(SmsRegisterManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        manager.settings.setBoolean(GuideKey.sms_register_is_write_to_system_db, false);
        manager.settings.setBoolean(GuideKey.sms_register_is_send, false);
        manager.sendHandlerMessage(207);
        manager.reset();
    }
}
