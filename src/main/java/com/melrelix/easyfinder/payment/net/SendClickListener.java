/*
 * Confirm handler for the SMS-register prompt. It records the send time that the one-day ISmsSent
 * check reads, sets the system-db flag and launches the register confirm. Without notify or
 * force-send it resets the manager at once. With either flag set, it notifies the handler and
 * starts a RetryThread plus a WaitThread that times out after up to 120 seconds.
 */
package com.melrelix.easyfinder.payment.net;

import android.content.Context;
import android.content.DialogInterface;

import com.melrelix.easyfinder.core.GuideKey;

class SendClickListener implements DialogInterface.OnClickListener {
    final SmsRegisterManager manager;
    private Context context;

    public SendClickListener(SmsRegisterManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        manager.settings.setLong(GuideKey.sms_register_sms_send_time, System
                .currentTimeMillis());
        if (manager.shouldNotify || manager.forceSend) {
            manager.sendHandlerMessage(0);
        }
        manager.settings.setBoolean(GuideKey.sms_register_is_write_to_system_db, true);
        new PaymentDispatcher(context, manager.handler).launchSmsRegisterConfirm();
        if (!manager.shouldNotify && !manager.forceSend) {
            manager.reset();
        } else {
            manager.startRetryTimer(context);
            new WaitThread(this).start();
        }

    }
}
