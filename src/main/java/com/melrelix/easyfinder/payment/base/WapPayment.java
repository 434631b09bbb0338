package com.melrelix.easyfinder.payment.base;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melrelix.easyfinder.core.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pays by WAP: shows ProgressActivity, fetches the carrier's URL (posting the reply's data when
 * there is any), and reports whether the page carried the success sign.
 */
public class WapPayment extends PaymentService {
	static final int STATUS_FAILED = 101;

	@Override
	protected void onPaymentStart(Intent intent) {
		Intent progress = new Intent(this, ProgressActivity.class);
		progress.setAction(intent.getAction());
		progress.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(progress);
	}

	@Override
	protected boolean handlePaymentMessage(Message message) {
		if (message.what == 1004) {
			// ProgressActivity is bound: fetch, then hand it the result to report back
			final Handler progressHandler = (Handler) message.obj;
			new Thread() {
				@Override
				public void run() {
					progressHandler.sendEmptyMessage(fetch() ? SMSPayment.STATUS_DONE : STATUS_FAILED);
				}
			}.start();
			return false;
		}
		return super.handlePaymentMessage(message);
	}

	boolean fetch() {
		String url = paymentIntent.getStringExtra("WAPURL");
		String postData = paymentIntent.getStringExtra("WAPPostData");
		String successSign = paymentIntent.getStringExtra("WAPSuccessSign");
		int count = Math.max(1, paymentIntent.getIntExtra("WAPCount", 1));
		for (int i = 0; i < count; i++) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout((int) paymentIntent.getLongExtra("WAPInternal", 30000L));
				if ("POST".equals(paymentIntent.getStringExtra("RequestMethod"))) {
					connection.setDoOutput(true);
					OutputStream out = connection.getOutputStream();
					out.write(postData.getBytes("UTF-8"));
					out.close();
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream page = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) > 0) {
					page.write(buffer, 0, read);
				}
				in.close();
				if (TextUtils.isEmpty(successSign) || page.toString("UTF-8").contains(successSign)) {
					return true;
				}
			} catch (Exception e) {
				LogUtil.error("Payment", "" + e);
			}
		}
		return false;
	}
}
