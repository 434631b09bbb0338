package com.melrelix.easyfinder.payment.base;

import android.content.Context;

final class SMSIntent extends PaymentIntent {

	protected SMSIntent(int paymentType, Context context) {
		super(paymentType, context);

		setClass(context, SMSPayment.class);
		putExtra("com.melrelix.easyfinder.payment.action", "com.melrelix.easyfinder.payment.SMSPayment");
	}

	@Override
	protected boolean validate() throws BillingException {
		getRequiredStringExtra(this, "SMSNumber");
		getRequiredStringExtra(this, "SMSSendContent");

		if (getBooleanExtra("SMSNeedReConfirm", false)) {
			getRequiredStringExtra(this, "SMSReconfirmMatch");
			getRequiredStringExtra(this, "SMSReconfirmMatch");
		}

		return true;
	}
}
