package com.melrelix.easyfinder.payment.base;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.melrelix.easyfinder.core.LogUtil;

class RequestPurchase extends BillingRequest {
	final InAppBillingService service;
	public String itemType = null;
	public final String productId;
	
    public RequestPurchase(InAppBillingService service,String productId) {
        super(service,-1);
        this.service = service;
        this.productId = productId;
        // 以SUBS_开头的商品按订阅处理
        if(productId.toUpperCase().startsWith("SUBS_"))
        {
        	itemType = "subs";
        }else
        {
        	itemType = "inapp";
        }
    }

    @Override
    protected void onResult(ResponseCode result) {
        LogUtil.info("Payment","RequestPurchase received ResponseCode :"+result);
        InAppBillingService.dispatchResult(service, this,result);
    }

    @Override
    protected long executeRemote()
        throws RemoteException
    {
    	Bundle request;
    	if(itemType == "inapp")
        {
    		request = makeBundle("REQUEST_PURCHASE",1);	
        }else
        {
        	request = makeBundle("REQUEST_PURCHASE", 2);
        	request.putString("ITEM_TYPE",itemType);
        }
    	
    	request.putString("ITEM_ID",productId);
        Bundle response = service.billingService.sendBillingRequest(request);
        LogUtil.info("Payment","mService.sendBillingRequest response="+response);
        //得到结果后的处理
        if(response != null)	
        {
            PendingIntent pendingIntent = (PendingIntent)response.getParcelable("PURCHASE_INTENT");
            LogUtil.info("Payment"," response.getParcelable="+pendingIntent);
            if(pendingIntent != null)
            {
                Intent intent = new Intent();
                service.sendPurchaseIntent(pendingIntent,intent);
                return response.getLong("REQUEST_ID", BillingConstants.noRequestId);
            }
        }
		if (InAppBillingService.purchaseObserver != null && 
				InAppBillingService.purchaseObserver.getHandler() != null) {
			InAppBillingService.purchaseObserver.getHandler()
					.sendEmptyMessage(211);
		}
        return BillingConstants.noRequestId;
    }
}
