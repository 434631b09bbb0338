package com.melrelix.easyfinder.payment.base;

import android.os.Handler;
import android.os.Message;

public abstract class ResponseHandler extends Handler {
	
	protected abstract void dispatchMessage(int what, Message message);

	@Override
	public final void handleMessage(Message message) {
		// 按消息的what交给子类处理
		dispatchMessage(message.what, message);
	}//end handleMessage
  
}//end
