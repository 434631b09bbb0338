package com.melrelix.easyfinder.payment.base;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public abstract class PaymentIntent extends Intent {
	protected PaymentIntent(int paymentType, Context context) {
		super("com.melrelix.easyfinder.payment.start");
		putExtra("PaymentType", paymentType);
	}

	protected static int getRequiredIntExtra(Intent intent, String name) throws BillingException {
		// 286331153 (0x11111111) is used as the "missing" marker
		int value = intent.getIntExtra(name, 286331153);

		if (value == 286331153) {
			throw new BillingException(name);
		}

		return value;
	}

	protected static long getRequiredLongExtra(Intent intent, String name) throws BillingException {
		long value = intent.getLongExtra(name, 286331153L);

		if (value == 286331153L) {
			throw new BillingException(name);
		}

		return value;
	}

	protected static String getRequiredStringExtra(Intent intent, String name) throws BillingException {
		String value = intent.getStringExtra(name);

		if ((value == null) || (value.length() == 0)) {
			throw new BillingException(name);
		}

		return value;
	}

	public static PaymentIntent create(int paymentType, Context context) {
		PaymentIntent intent;

		switch (paymentType) {
		case 11:
		case 21:
		case 31:
		case 41:
			intent = new SMSIntent(paymentType, context);
			break;
		case 12:
		case 22:
		case 32:
		case 42:
		case 61:
		case 62:
		case 63:
			intent = new WapIntent(paymentType, context);
			break;
		case 51:
		case 82:
			intent = new WebIntent(paymentType, context);
			break;
		case 81:
			intent = new ZongIntent(paymentType, context);
			break;
		default:
			intent = null;
			break;
		}

		return intent;
	}

	public void setSmsSendCount(int count) {
		putExtra("SMSSendCount", count);
	}

	public void setPaymentPrompt(String prompt) {
		putExtra("PaymentPrompt", prompt);
	}

	public void setSmsReconfirmContent(ArrayList<String> prompt) {
		putStringArrayListExtra("SMSReconfirmContent", prompt);
	}

	public void setZongItems(List<PricePoint> pricePoints) {
		if (pricePoints.isEmpty()) {
			throw new NullPointerException();
		}

		String[] purchase_key = new String[pricePoints.size()];
		float[] exact_price = new float[pricePoints.size()];
		int[] quantity = new int[pricePoints.size()];
		String[] item_desc = new String[pricePoints.size()];
		String[] lable = new String[pricePoints.size()];

		for (int i = 0; i < pricePoints.size(); ++i) {
			PricePoint pricePoint = pricePoints.get(i);

			purchase_key[i] = pricePoint.getPurchaseKey();
			exact_price[i] = pricePoint.getExactPrice();
			quantity[i] = pricePoint.getQuantity();
			item_desc[i] = pricePoint.getItemDesc();
			lable[i] = pricePoint.getLabel();
		}

		putExtra("ZongPurchaseKey", purchase_key);
		putExtra("ZongQuantity", quantity);
		putExtra("ZongExactPrice", exact_price);
		putExtra("ZongItemDesc", item_desc);
		putExtra("ZongLabel", lable);
	}

	public void setSmsSendVisible(boolean sendVisible) {
		putExtra("SMSSendVisible", sendVisible);
	}

	protected abstract boolean validate() throws BillingException;

	public void setSmsReconfirmWaitTime(int waitTime) {
		// seconds to milliseconds; non-positive values fall back to 90 s
		if (waitTime > 0) {
			putExtra("SMSReconfirmWaitTime", waitTime * 1000L);
		} else {
			putExtra("SMSReconfirmWaitTime", 90000L);
		}
	}

	public void setPaymentReConfirmPrompt(String prompt) {
		putExtra("PaymentReConfirmPrompt", prompt);
	}

	public void setSmsNeedReConfirm(boolean reconfirm) {
		putExtra("SMSNeedReConfirm", reconfirm);
	}

	public void setWapTimeout(int second) {
		putExtra("WAPInternal", second * 1000L);
	}

	public void setSmsNumber(String smsNumber) {
		putExtra("SMSNumber", smsNumber);
	}

	public void setSmsReceiveReconfirmVisible(boolean receiveReConfirmVisible) {
		putExtra("SMSReceiveReconfirmVisible", receiveReConfirmVisible);
	}

	public void setWapCount(int count) {
		putExtra("WAPCount", count);
	}

	public void setSmsSendContent(String content) {
		putExtra("SMSSendContent", content);
	}

	public void setSmsSendReconfirmVisible(boolean sendReConfirmVisible) {
		putExtra("SMSSendReconfirmVisible", sendReConfirmVisible);
	}

	public void setWapPageIndex(int pageIndex) {
		putExtra("WAPPageIndex", pageIndex);
	}

	public void setSmsReconfirmNumber(String number) {
		putExtra("SMSReconfirmNumber", number);
	}

	public void setWapClickVisible(boolean clickVisible) {
		putExtra("WAPClickVisible", clickVisible);
	}

	public void setSmsReconfirmMatch(String smsReconfirmMatch) {
		putExtra("SMSReconfirmMatch", smsReconfirmMatch);
	}

	public void setWapMsgVisible(boolean msgVisible) {
		putExtra("WAPMsgVisible", msgVisible);
	}

	public void setWapUrl(String url) {
		putExtra("WAPURL", url);
	}

	public void setWapRule(String rule) {
		putExtra("WAPRule", rule);
	}

	public void setRequestMethod(String method) {
		putExtra("RequestMethod", method);
	}

	public void setWapPostData(String data) {
		putExtra("WAPPostData", data);
	}

	public void setWapConfirmMatch(String waitSmsMatch) {
		putExtra("WAPConfirmMatch", waitSmsMatch);
	}

	public void setWapSuccessSign(String succsssSign) {
		putExtra("WAPSuccessSign", succsssSign);
	}

	public void setZongUrl(String zongUrl) {
		putExtra("ZongUrl", zongUrl);
	}

	public void setZongAppName(String appName) {
		putExtra("ZongAppNanme", appName);
	}

	public void setZongCustomerKey(String cusKey) {
		putExtra("ZongCustomerKey", cusKey);
	}

	public void setZongCountry(String country) {
		putExtra("ZongCountry", country);
	}

	public void setZongCurrency(String currency) {
		putExtra("ZongCurrency", currency);
	}

	public void setZongTransactionRef(String transRef) {
		putExtra("ZongTransactionRef", transRef);
	}

	public void setPaymentCentreUrl(String url) {
		putExtra("PaymentCentreUrl", url);
	}
}
