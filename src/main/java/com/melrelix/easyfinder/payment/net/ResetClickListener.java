package com.melrelix.easyfinder.payment.net;

import android.content.DialogInterface;

import com.melrelix.easyfinder.core.GuideKey;

class ResetClickListener implements DialogInterface.OnClickListener {
    final SmsRegisterManager processor;

    ResetClickListener(SmsRegisterManager processor) {
        this.processor = processor;
    }

    /**
     * This is the cancel path. It clears the write-to-system-db and sent flags, sends message 207
     * to the handler, then resets the manager.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        processor.settings.setBoolean(GuideKey.sms_register_is_write_to_system_db, false);
        processor.settings.setBoolean(GuideKey.sms_register_is_send, false);
        processor.sendHandlerMessage(207);
        processor.reset();
    }
}
