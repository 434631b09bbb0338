package com.melrelix.easyfinder.payment.base;

import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;

import com.melrelix.easyfinder.R;

public class ProgressActivity extends PaymentActivity {
	@Override
	protected void onPaymentIntent(Intent result) {
		setContentView(R.layout.payment_progress);
	}

	@Override
	protected void onServiceBound(IBinder service) {
		Message message = new Message();

		message.what = 1004;
		message.obj = new ProgressHandler(this);

		messageHandler.sendMessage(message);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back is swallowed while the payment is in progress
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
