package com.melrelix.easyfinder.payment.base;

import android.content.Context;

final class WapIntent extends PaymentIntent {

	protected WapIntent(int paymentType, Context context) {
		super(paymentType, context);

		setClass(context, WapPayment.class);
		putExtra("com.melrelix.easyfinder.payment.action", "com.melrelix.easyfinder.payment.WapPayment");
	}

	@Override
	protected boolean validate() throws BillingException {
		getRequiredStringExtra(this, "WAPURL");
		return true;
	}
}
