package com.melrelix.easyfinder.payment.base;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.melrelix.easyfinder.core.LogUtil;

/**
 * Opens the market's purchase screen and receives the answers of in-app billing.
 */
public abstract class PendingIntentLauncher {
	private Activity activity;
	private Handler handler;

	public PendingIntentLauncher(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public abstract void onPaymentResult(RequestPurchase request, ResponseCode result);

	public abstract void onPaymentError(PurchaseState result);

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Starts the market's purchase screen from the activity, or sends the pending intent when there
	 * is none.
	 */
	void launchIntentSender(PendingIntent pendingIntent, Intent intent) {
		try {
			if (activity != null) {
				activity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
			} else {
				pendingIntent.send();
			}
		} catch (IntentSender.SendIntentException e) {
			LogUtil.error("Payment", "" + e);
		} catch (PendingIntent.CanceledException e) {
			LogUtil.error("Payment", "" + e);
		}
	}
}
