package com.melrelix.easyfinder.service;

import android.os.Handler;
import android.os.Message;

/**
 * Handler for RegService that leaves every message to the default Handler behaviour.
 */
class RegServiceHandler extends Handler {

	final RegService service;
	
	RegServiceHandler(RegService service){
		this.service = service;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}

}
