package com.melrelix.easyfinder.service;

import android.os.Handler;
import android.os.Message;

/**
 * MainService's handler: a position was saved (999, from LocationUtils/LocationLocator) or a
 * snapshot was saved (1, from PreviewOverlay).
 */
class MainServiceHandler extends Handler {

	final MainService service;

	MainServiceHandler(MainService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 999:
			service.onLocated();
			break;
		case 1:
			service.onSnapshot();
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
