package com.melrelix.easyfinder.payment.base;

import android.content.Context;

final class ZongIntent extends PaymentIntent {

	protected ZongIntent(int paymentType, Context context) {
		super(paymentType, context);

		setClass(context, ZongPayment.class);
		putExtra("com.melrelix.easyfinder.payment.action", "com.melrelix.easyfinder.payment.ZongPayment");
	}

	@Override
	protected boolean validate() throws BillingException {
		getRequiredStringExtra(this, "ZongUrl");
		return true;
	}
}
