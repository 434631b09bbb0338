package com.melrelix.easyfinder.payment.base;

import android.content.Context;

final class WebIntent extends PaymentIntent {

	protected WebIntent(int paymentType, Context context) {
		super(paymentType, context);

		setClass(context, WebPayment.class);
		putExtra("com.melrelix.easyfinder.payment.action", "com.melrelix.easyfinder.payment.WebPayment");
	}

	@Override
	protected boolean validate() throws BillingException {
		getRequiredStringExtra(this, "PaymentCentreUrl");
		return true;
	}
}
