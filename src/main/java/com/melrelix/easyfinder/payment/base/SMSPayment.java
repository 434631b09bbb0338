package com.melrelix.easyfinder.payment.base;

import android.content.Intent;
import android.telephony.SmsManager;

import com.melrelix.easyfinder.core.LogUtil;

/**
 * Pays by SMS: sends the charge's SMS to its number, as many times as the reply asks (at least
 * once), then reports the charge done so the server's charge result is asked for.
 */
public class SMSPayment extends PaymentService {
	static final int STATUS_DONE = 100;

	@Override
	protected void onPaymentStart(Intent intent) {
		String number = intent.getStringExtra("SMSNumber");
		String content = intent.getStringExtra("SMSSendContent");
		int count = Math.max(1, intent.getIntExtra("SMSSendCount", 1));
		try {
			SmsManager smsManager = SmsManager.getDefault();
			for (int i = 0; i < count; i++) {
				smsManager.sendTextMessage(number, null, content, null, null);
			}
			stopWithStatus(STATUS_DONE);
		} catch (Exception e) {
			LogUtil.error("Payment", "" + e);
			stopWithStatus(-300);
		}
	}
}
