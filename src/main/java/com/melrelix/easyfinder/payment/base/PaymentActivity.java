package com.melrelix.easyfinder.payment.base;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.Window;

public abstract class PaymentActivity extends Activity {
	protected Handler messageHandler;

	private int resultCode;

	private int paymentStatus;

	private int cancelCode;

	private ServiceConnection serviceConnection = new PaymentServiceConnection(this);

	protected void finishWithStatus() {
		finishWithResult(paymentStatus);
		finish();
	}

	protected void notifyResult(int status) {
		if (messageHandler != null) {
			messageHandler.sendEmptyMessage(status);
		} else {
			// No handler bound yet: report the failure by broadcast instead
			Intent broadcastIntent = new Intent("com.melrelix.easyfinder.payment.status");
			broadcastIntent.putExtra("com.melrelix.easyfinder.payment.status", -404);
			sendBroadcast(broadcastIntent);

			finish();
		}
	}

	protected abstract void onPaymentIntent(Intent result);

	protected abstract void onServiceBound(IBinder service);

	protected void cancelPayment() {
		finishWithResult(cancelCode);
	}

	protected void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	protected int getResultCode() {
		return this.resultCode;
	}

	protected void finishWithResult(int code) {
		resultCode = code;
		notifyResult(code);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();

		Intent service = new Intent(intent.getAction());

		if (intent.getAction().equals("com.melrelix.easyfinder.payment.SMSPayment")) {
			service.setClass(this, SMSPayment.class);
		} else if (intent.getAction().equals("com.melrelix.easyfinder.payment.WapPayment")) {
			service.setClass(this, WapPayment.class);
		} else if (intent.getAction().equals("com.melrelix.easyfinder.payment.ZongPayment")) {
			service.setClass(this, ZongPayment.class);
		} else if (intent.getAction().equals("com.melrelix.easyfinder.payment.WebPayment")) {
			service.setClass(this, WebPayment.class);
		}

		if (bindService(service, serviceConnection, BIND_AUTO_CREATE)) {
			paymentStatus = intent.getIntExtra("com.melrelix.easyfinder.payment.status", -1);

			cancelCode = intent.getIntExtra("com.melrelix.easyfinder.payment.cancel", -1);
			resultCode = cancelCode;
			onPaymentIntent(intent);
		} else {
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		this.unbindService(serviceConnection);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult(getResultCode());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
