package com.melrelix.easyfinder.payment.base;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

class PaymentServiceConnection implements ServiceConnection {	
	
	final PaymentActivity activity;

	PaymentServiceConnection(PaymentActivity activity) {
		this.activity = activity;
	}//end
	
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
    	// 获取PaymentService传递过来的Handler
    	try {
    		activity.messageHandler = new Handler((Handler.Callback) service);
    		activity.onServiceBound(service);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}//end try
    }//end onServiceConnected
    
    @Override
    public void onServiceDisconnected(ComponentName className) {
    	activity.messageHandler = null;
    }//end onServiceDisconnected	
	 
}//end
