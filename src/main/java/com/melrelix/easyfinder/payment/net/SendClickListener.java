package com.melrelix.easyfinder.payment.net;

import android.content.Context;
import android.content.DialogInterface;

import com.melrelix.easyfinder.core.GuideKey;

class SendClickListener implements DialogInterface.OnClickListener {
    final SmsRegisterManager processor;
    private Context context;

    public SendClickListener(SmsRegisterManager processor, Context context) {
        this.processor = processor;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The send time is stored first, because RequestBuilder reports the SMS as sent only
        // within one day of it.
        processor.settings.setLong(GuideKey.sms_register_sms_send_time, System
                .currentTimeMillis());
        if (processor.shouldNotify || processor.forceSend) {
            processor.sendHandlerMessage(0);
        }
        processor.settings.setBoolean(GuideKey.sms_register_is_write_to_system_db, true);
        new PaymentDispatcher(context, processor.handler).launchSmsRegisterConfirm();
        // Without notify or force-send the manager resets at once. Otherwise a retry timer and the
        // 120-second wait watcher run side by side.
        if (!processor.shouldNotify && !processor.forceSend) {
            processor.reset();
        } else {
            processor.startRetryTimer(context);
            new WaitThread(this).start();
        }

    }
}
