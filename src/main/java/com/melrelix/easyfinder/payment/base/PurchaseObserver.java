package com.melrelix.easyfinder.payment.base;

import android.app.Activity;
import android.os.Handler;

import com.melrelix.easyfinder.core.LogUtil;

public class PurchaseObserver extends PendingIntentLauncher {
	
	private Handler handler2;
	
	public PurchaseObserver(Activity activity, Handler handler) {
		super(activity,handler);
		handler2 = handler;
	}//end
	
	//在发起RequestPurchase后根据ResponseCode通知handler
	@Override
	public void onPaymentResult(RequestPurchase request, ResponseCode result) {
        LogUtil.info("Payment","onRequestPurchaseResponse， request="+request+"  responseCode"+result);
        if (!result.equals(ResponseCode.RESULT_OK)) {
            if (result.equals(ResponseCode.RESULT_USER_CANCELED)) {
            	handler2.sendEmptyMessage(207);
            } else if (result.equals(ResponseCode.RESULT_ERROR)) {
            	handler2.sendEmptyMessage(-300);
            } else {
            	handler2.sendEmptyMessage(-200);
            }
        }
    }//end onPaymentResult
	
	@Override
	public void onPaymentError(PurchaseState result) {
        LogUtil.info("Payment","purchaseResponse， purchaseState="+result);
        if (result.equals(PurchaseState.PURCHASED)) {
        	handler2.sendEmptyMessage(100);
        } else if (result.equals(PurchaseState.CANCELED)) {
        	handler2.sendEmptyMessage(207);
        } else if(result.equals(PurchaseState.REFUNDED)) {
        	handler2.sendEmptyMessage(208);         
        }
	}//end onPaymentError	
	
}//end
