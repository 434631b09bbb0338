/*
 * Background retry step for SMS registration. It uses up one retry from the stored counter and
 * waits 30 seconds. It then starts the stored next command with the manager's command, but only if
 * that next command is positive and the sent flag is still set.
 */
package com.melrelix.easyfinder.payment.net;

import android.content.Context;

import com.melrelix.easyfinder.core.GuideKey;

class RetryThread extends Thread {
    final SmsRegisterManager manager;
    final Context context;

    RetryThread(SmsRegisterManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void run() {
        manager.settings.setInt(GuideKey.sms_register_times, manager.settings
                .getInt(GuideKey.sms_register_times) - 1);
        try {
            // An interrupt only cuts the wait short; the check below still runs.
            sleep(30 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        int nextCommand = manager.settings.getInt(GuideKey.sms_register_next_cmd_yes);
        if (nextCommand > 0
                && manager.settings.getBooleanOr(GuideKey.sms_register_is_send, false)) {
            PaymentManager.startPaymentWithType(null, context, nextCommand, manager.command);
        }
    }
}
