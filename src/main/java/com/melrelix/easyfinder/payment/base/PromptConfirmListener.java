package com.melrelix.easyfinder.payment.base;

import android.view.View;

/**
 * The prompt's confirm button: reports the prompt's status to the payment service.
 */
class PromptConfirmListener implements View.OnClickListener {
	final PaymentActivity activity;

	PromptConfirmListener(PaymentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finishWithStatus();
	}
}
