package com.melrelix.easyfinder.payment.base;

import android.content.Context;

import com.melrelix.easyfinder.core.LogUtil;

public class PaymentSession {
	
	private Context appContext;
	private PaymentIntent intent;
	private ResponseHandler handler;
	private static PaymentSession instance;
	private String sessionKey;
	
	private PaymentSession(Context context, ResponseHandler handler, PaymentIntent intent) {
		if (context == null) {
			throw new NullPointerException();
		}//end
		this.appContext = context.getApplicationContext();
		this.handler = handler;
		this.intent = intent;
		this.sessionKey = Long.toHexString(System.currentTimeMillis());
		this.intent.putExtra("com.melrelix.easyfinder.payment.key", sessionKey);
	}//end
	
	//通过sessionKey获取ResponseHandler对象
	protected static synchronized ResponseHandler getHandler(String sessionKey) {
		ResponseHandler handler = null;
		if (instance != null) {
			if (instance.equals(sessionKey)) {
				handler = instance.handler;
			} else {
				instance = null;
			}//end if
		}//end if
		return handler;
	}//end 
	
	protected static synchronized void reset() {
		if (instance != null) {
			instance = null;
		}//end if
	}//end 
	
	public static synchronized boolean start(Context context, ResponseHandler handler,
			PaymentIntent intent) {
		if (instance == null) {
			try {
				instance = new PaymentSession(context, handler, intent);
				return instance.startService();
			} catch (Exception e) {
				LogUtil.info("Payment",""+e);
			}//end try
		} else {
			instance = null;
		}//end if
		return false;
	}//end start
		
	public boolean startService() throws BillingException {
		if (!intent.validate()) {
			return false;
		}//end if
		intent.removeExtra("destroy");
		appContext.startService(intent);
	    return true;
	}//end startService

	@Override
	public synchronized boolean equals(Object object) {
		if(object == null || !(object instanceof String)) {
			return false;
		}
		if (this.sessionKey.equals(object)) return true;
		instance = null;
		return false;
	}//end
	
}//end
