package com.melrelix.easyfinder.payment.base;

import android.content.Intent;
import android.net.Uri;

/**
 * Pays on the web: opens the payment centre's page in the browser, then reports the charge done
 * so the server's charge result is asked for.
 */
public class WebPayment extends PaymentService {

	@Override
	protected void onPaymentStart(Intent intent) {
		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("PaymentCentreUrl")));
		browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(browser);
		stopWithStatus(SMSPayment.STATUS_DONE);
	}
}
