package com.melrelix.easyfinder.payment.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

public abstract class PaymentService extends Service {
	private ResponseHandler messageHandler;

	private IBinder serviceBinder = new PaymentBinder(this);

	protected Intent paymentIntent;

	public static String lastAction;

	protected void stopWithStatus(int status) {
		if (messageHandler != null) {
			messageHandler.sendEmptyMessage(status);
		}

		stopSelf();

		PaymentSession.reset();
	}

	protected Intent copyIntentWithAction() {
		Intent newIntent = new Intent(paymentIntent);
		newIntent.setAction(paymentIntent.getStringExtra("com.melrelix.easyfinder.payment.action"));

		return newIntent;
	}

	protected abstract void onPaymentStart(Intent intent);

	protected void startPromptActivity(String msg, int status) {
		Intent intent = new Intent(this, PromptActivity.class);
		intent.setAction(paymentIntent.getStringExtra("com.melrelix.easyfinder.payment.action"));
		intent.putExtra("PaymentPrompt", msg);
		intent.putExtra("com.melrelix.easyfinder.payment.status", status);
		intent.putExtra("PaymentType", paymentIntent.getIntExtra("PaymentType", -404));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	protected void startChargesActivity(String msg, int status) {
		Intent intent = new Intent(this, SingleChargesActivity.class);
		int paymentType = paymentIntent.getIntExtra("PaymentType", -404);
		intent.setAction(paymentIntent.getStringExtra("com.melrelix.easyfinder.payment.action"));
		intent.putExtra("PaymentPrompt", msg);
		intent.putExtra("com.melrelix.easyfinder.payment.status", status);
		intent.putExtra("PaymentType", paymentType);

		intent.putExtra("secretcall", paymentIntent.getBooleanExtra("secretcall", false));
		intent.putExtra("freefunc", paymentIntent.getStringExtra("freefunc"));

		intent.putExtra("memberfunc", paymentIntent.getStringExtra("memberfunc"));
		intent.putStringArrayListExtra("featurename", paymentIntent.getStringArrayListExtra("featurename"));
		intent.putStringArrayListExtra("featuremember", paymentIntent.getStringArrayListExtra("featuremember"));
		intent.putStringArrayListExtra("featureuser", paymentIntent.getStringArrayListExtra("featureuser"));

		// these payment types hide the feature list
		if (paymentType == 21 || paymentType == 22 || paymentType == 61) {
			intent.putExtra("isShowFeature", false);
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	protected boolean handlePaymentMessage(Message message) {
		switch (message.what) {
		case 1001: {
			// start prompt confirmed: show the reconfirm prompt if any, else start paying
			String reconfirm = paymentIntent.getStringExtra("PaymentReConfirmPrompt");

			if (reconfirm != null && reconfirm.length() > 0) {
				startPromptActivity(reconfirm, 1002);
			} else {
				onPaymentStart(copyIntentWithAction());
			}
			break;
		}
		case 1002: {
			onPaymentStart(copyIntentWithAction());
			break;
		}
		default: {
			stopWithStatus(message.what);
			return true;
		}
		}

		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (intent.getAction().startsWith("com.melrelix.easyfinder.payment.")) {
			return serviceBinder;
		}

		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {

		if (intent.getBooleanExtra("destroy", false)) {
			stopWithStatus(-200);
			paymentIntent = null;
			return;
		}

		lastAction = intent.getStringExtra("com.melrelix.easyfinder.payment.action");

		if (intent.getAction().equals("com.melrelix.easyfinder.payment.start") && paymentIntent == null) {
			messageHandler = PaymentSession.getHandler(intent.getStringExtra("com.melrelix.easyfinder.payment.key"));

			paymentIntent = intent;

			String paymentPrompt = intent.getStringExtra("PaymentPrompt");
			String paymentReconfirmPrompt = intent.getStringExtra("PaymentReConfirmPrompt");
			int paymentType = intent.getIntExtra("PaymentType", -404);

			if (paymentPrompt != null && paymentPrompt.length() > 0) {

				if (paymentType == 11 || paymentType == 12) {
					startPromptActivity(paymentPrompt, 1001);
				} else {
					startChargesActivity(paymentPrompt, 1001);
				}

			} else if (paymentReconfirmPrompt != null && paymentReconfirmPrompt.length() > 0) {

				if (paymentType == 11 || paymentType == 12) {
					startPromptActivity(paymentReconfirmPrompt, 1002);
				} else {
					startChargesActivity(paymentReconfirmPrompt, 1002);
				}
			} else {
				onPaymentStart(copyIntentWithAction());
			}
		}

	}

}
