package com.melrelix.easyfinder.service;

import android.os.Handler;
import android.os.Message;

/**
 * Handler for RegService: the registration exchange is over (PaymentProcessor's destroy
 * message), so the service stops.
 */
class RegServiceHandler extends Handler {

	final RegService service;
	
	RegServiceHandler(RegService service){
		this.service = service;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		post(new RegServiceStopTask(service));
	}

}
