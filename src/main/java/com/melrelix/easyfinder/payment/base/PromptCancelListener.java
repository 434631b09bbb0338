package com.melrelix.easyfinder.payment.base;

import android.view.View;

/**
 * The prompt's cancel button: reports the cancel code to the payment service.
 */
class PromptCancelListener implements View.OnClickListener {
	final PaymentActivity activity;

	PromptCancelListener(PaymentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.cancelPayment();
	}
}
