package com.melrelix.easyfinder.payment.base;

import android.os.Binder;
import android.os.Handler;
import android.os.Message;

public class PaymentBinder extends Binder implements Handler.Callback {
	
	final PaymentService service;

	public PaymentBinder(
			PaymentService service) {
		this.service = service;
	}//end
	
	@Override
	public boolean handleMessage(Message message) {
		this.service.handlePaymentMessage(message);
		return false;
	}//end handleMessage
	    
}//end
