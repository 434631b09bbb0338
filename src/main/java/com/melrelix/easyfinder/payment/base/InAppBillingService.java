/*
 * Runs an Android service that talks to the Market billing service through a bound
 * IMarketBillingService binder and handles the billing broadcasts delivered to it through onStart.
 * Work is wrapped in BillingRequest subclasses and started with executeOrQueue. Requests that
 * cannot run yet wait in the static pendingRequests queue until onServiceConnected drains it.
 * Response codes reach callbacks through the static requestCallbacks map, keyed by request id.
 * Verified purchase changes are appended to '*'-separated lists in payment preferences and turned
 * into membership updates, and results reach the UI through the static purchaseObserver.
 */
package com.melrelix.easyfinder.payment.base;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.melrelix.android.AccountHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.core.AlarmScheduler;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.PaymentKey;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class InAppBillingService extends Service implements ServiceConnection
{
    /**
     * Shared by every instance; processPendingRequests takes requests from the head of this queue
     * once a binder is available.
     */
    static LinkedList pendingRequests = new LinkedList();
    /**
     * Looked up with a boxed long in dispatchResponseCode, so an entry is only found if it was
     * stored under a Long key.
     */
    static HashMap requestCallbacks = new HashMap();
    /**
     * Static, so the observer passed to the last three-argument constructor receives the results
     * of every instance; while it is null, results are dropped.
     */
    static PendingIntentLauncher purchaseObserver;
    /**
     * Set in onServiceConnected and cleared on disconnect or unbind, so it is null whenever no
     * binder is held.
     */
    com.android.vending.billing.IMarketBillingService billingService;
    
    public InAppBillingService() {
    }
    /**
     * Attaches the given context directly, so the object can work as a helper even when the system
     * did not create the service.
     */
    public InAppBillingService(Context context) {
        attachBaseContext(context);
    }
    public InAppBillingService(Context context, PendingIntentLauncher intentLauncher){
    	this(context);
    	purchaseObserver = intentLauncher;
    }

	/**
	 * Starts two CheckSupportedRequest objects, with arguments 1 and 2; each one either runs now
	 * or waits in pendingRequests.
	 */
	public void restoreTransactions(){
    	new CheckSupportedRequest(this, 1).executeOrQueue();
    	new CheckSupportedRequest(this, 2).executeOrQueue();
    }
	
	/**
	 * Joins entry onto a '*'-separated list and strips the leading '*' that an empty list leaves:
	 * ("", "b") gives "b", and ("a", "b") gives "a*b".
	 */
	private String appendEntry(String last, String entry) {
        StringBuilder builder = new StringBuilder(last);
        builder.append("*").append(entry);
        String str = builder.toString();
        if(str.startsWith("*")) {
            str = str.substring(1);
        }
        return str;
    }
    
    /**
     * A null result from verification reports CANCELED and stores nothing. Otherwise the
     * signature, the data and the saved transaction reference are appended to their lists in
     * payment preferences. After that, each verified record is applied and all notification ids
     * are confirmed in one request.
     */
    private void processPurchases(int startId, String purchasedData, String purchasedSignature) {
		final ArrayList purchases = InAppSecurity.verifyPurchase(purchasedData , purchasedSignature , this);
		if(purchases == null){
			LogUtil.info("Payment", "purchases = " + purchases);
	        notifyPurchaseState(PurchaseState.CANCELED);
	        return;
		}

    	PrefStore prefs = PrefsRegistry.getInstance2(getApplicationContext()).payPrefs;
		String last_signature = prefs.getStringOr(PaymentKey.signature, "");
    	// 保存signature
		if(!TextUtils.isEmpty(purchasedSignature)){
			// Only a non-empty signature is appended, so this step never adds an empty slot to the
			// list.
			String signature = appendEntry(last_signature, purchasedSignature);
			LogUtil.info("Payment", "last Signature list："+last_signature+"   now Signature："+purchasedSignature+"    new Signature list："+signature);
			prefs.setString(PaymentKey.signature,signature);
		}
		
		// 保存data
		String last_data = prefs.getStringOr(PaymentKey.androidMarketJson, "");
		if(!TextUtils.isEmpty(purchasedData)){
			String data = appendEntry(last_data,purchasedData);
			LogUtil.info("Payment","last json list："+last_data+"   now json list："+purchasedData+"    new json list："+data);
			prefs.setString(PaymentKey.androidMarketJson, data);
		}
		
		// 保存transaction
    	String last_trans = prefs.getStringOr(PaymentKey.transactionList, "");
    	// The transaction reference comes from preferences, not from the broadcast, and is
    	// appended whenever it is non-empty.
    	String transactionRef = prefs.getStringOr(PaymentKey.transactionRef, "");
    	if(!TextUtils.isEmpty(transactionRef)){
    		String trsaction = appendEntry(last_trans , transactionRef);
        	
        	LogUtil.info("Payment","last transaction list："+(last_trans)+"   now transaction："+(transactionRef)+"     new transaction list："+(trsaction));
        	prefs.setString(PaymentKey.transactionList, trsaction);
    	}
		
		
		ArrayList notifyIDs = new ArrayList();
		LogUtil.info("Payment" , "purchases.size() = "+purchases.size());
		for(int i = 0 ; i < purchases.size() ; i++){
			PurchaseRecord record = (PurchaseRecord) purchases.get(i);

			// A PURCHASED record marks the account as a member with trial type, refreshes member
			// state and schedules service task 21 to run 35000 ms from now.
			if(record.purchaseState.equals(PurchaseState.PURCHASED)){
				LogUtil.info("Payment" , "in-app set to member");
				AccountHelper.setMemberFlag(getApplicationContext(), true);
				AccountHelper.setUserType(getApplicationContext(), AccountHelper.TYPE_TRIAL);
                AccountHelper.setLevelName(getApplicationContext(), getApplicationContext().getString(R.string.lable_member_user_type_member));
                AccountHelper.updateMemberState(getApplicationContext());
                AlarmScheduler.scheduleServiceTask(getApplicationContext().getApplicationContext(), 21, 21, System.currentTimeMillis()+35000L);
			}
			
            if(record.notificationId != null) {
            	notifyIDs.add(record.notificationId);
            }
            
            // Every record is reported whatever its state, each on its own thread.
            notifyPurchaseState(record.purchaseState);
		}
			
	    if(!notifyIDs.isEmpty()) {
	        String[] notifyIDArray = new String[notifyIDs.size()];
	        notifyIDArray = (String[])notifyIDs.toArray(notifyIDArray);
	        for (String notifyId : notifyIDArray) {
				LogUtil.info("Payment",  "confirmPurchase，notifyId:" + notifyId);
	        }
	        // Uses the same startId, so that processPendingRequests can later stop the service
	        // with it.
	        confirmNotifications(startId, notifyIDArray);
	    }
    }

    /**
     * The callback entry is removed even when none was found, so each request id gets at most one
     * response delivered.
     */
    private void dispatchResponseCode(long requestId, ResponseCode responseCode) {
    	LogUtil.info("Payment", "checkResponseCode,requestId:"+requestId+"     responseCode:"+responseCode);
        BillingRequest billingRequest = (BillingRequest)requestCallbacks.get(requestId);
        if(billingRequest != null) {
            billingRequest.onResult(responseCode);
        }
        requestCallbacks.remove(requestId);
    }

    void sendPurchaseIntent(PendingIntent pendingIntent, Intent intent) {
        if(purchaseObserver != null) {
            purchaseObserver.launchIntentSender(pendingIntent, intent);
        }
    }
    
    private void notifyPurchaseState(PurchaseState result) {
    	LogUtil.info("Payment" , "purchaseResponse， mPurchaseObserver="+purchaseObserver);
        // The reply runs on a new thread, so the service thread is not blocked; when several
        // states are reported, their order is not fixed.
        new Thread(new ServiceReplyTask(this, result)).start();
    }

    private boolean confirmNotifications(int startId, String ids[]) {
        return (new ConfirmNotificationsRequest(this, startId, ids)).executeOrQueue();
    }
    
    /**
     * Drops the last '*'-separated entry by cutting the last split piece plus its separator:
     * "a*b*c" gives "a*b", "a" gives "", and null or "" gives "".
     */
    public  static String removeLastEntry(String last){
    	String result = "";
    	if(last != null && !last.equals("")){
    		String[] resultArray = last.split("\\*");
    		if(resultArray != null && resultArray.length > 0 && resultArray[0] != null){
    			if(resultArray.length == 1){
    				result = "";
    			}else{
    				result = last.substring(0, last.length()-resultArray[resultArray.length-1].length()-1);
    			}
    		}else{
    			result = "";
    		}
        }else{
        	result = "";
        }
    	return result;
    }

    private boolean getPurchaseInformation(int startId, String notifyIds[]) {
        return (new GetPurchaseInfoRequest(this, startId, notifyIds)).executeOrQueue();
    }

    /**
     * Asks the system to bind the Market billing service with this object as the connection. The
     * result is true only when bindService accepts, and a SecurityException gives false. The
     * binder itself arrives later in onServiceConnected.
     */
    final boolean bindToMarketService() {
        boolean bound = false;
        try {
            Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
            boolean accepted = getApplicationContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
            LogUtil.info("Payment", "bindToMarketBillingService: " + accepted);
            if(accepted)
                bound = true;
        }
        catch(SecurityException e) { 
        	bound = false;
        }
        return bound;
    }

    public static void dispatchResult(Context context, RequestPurchase purchase,
			ResponseCode responseCode) {
	    if(purchaseObserver != null) {
	    	purchaseObserver.onPaymentResult(purchase, responseCode);
	    }
	}
    /**
     * Runs queued requests from the head until one fails or the queue is empty. On a failure the
     * loop breaks and a new bind is requested, with that request still at the head. On an empty
     * queue the service stops with the highest start id it ran, so a start delivered after that
     * keeps the service alive.
     */
    private void processPendingRequests() {
    	int maxStartId = -1;
    	for(;;) {
	    	BillingRequest request = (BillingRequest)pendingRequests.peek();
	    	if (request != null) {
		    	if (!request.tryExecute()) break;
		    	pendingRequests.remove();
	    		if(maxStartId < request.getStartId()){
	    			maxStartId = request.getStartId();
	    		}
	    	} else {
	    		// maxStartId stays -1 when nothing ran, and then the service is not stopped.
	    		if(maxStartId >= 0) stopSelf(maxStartId);
	    		return;
	    	}
    	}
    	bindToMarketService();
    }
    
    /**
     * 处理响应request
     */
    public void handleIntent(Intent intent , int startId){
    	// Dispatches on the broadcast action. An unknown action does nothing, and a null intent
    	// reports CANCELED.
    	if(intent != null){
			String action = intent.getAction();
	        if("com.netqin.billing.CONFIRM_NOTIFICATION".equals(action)) {
	            confirmNotifications(startId, intent.getStringArrayExtra("notification_id"));
	        } else if("com.netqin.billing.GET_PURCHASE_INFORMATION".equals(action)) {
	            if(purchaseObserver != null && purchaseObserver.getHandler() != null){
	            	// Message 209 goes to the observer's handler before the purchase information
	            	// request is made.
	            	purchaseObserver.getHandler().sendEmptyMessage(209);
	            }
	            getPurchaseInformation(startId,  new String[]{intent.getStringExtra("notification_id")});
	        } else if("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
	        	
	            String purchaseData = intent.getStringExtra("inapp_signed_data");
	            String purchaseSignature = intent.getStringExtra("inapp_signature");
	            processPurchases(startId, purchaseData, purchaseSignature);
	        } else if("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
	            long requestId = intent.getLongExtra("request_id", -1L);
	            // A missing response_code falls back to the ordinal of RESULT_ERROR, and a missing
	            // request_id gives -1.
	            ResponseCode responseCode = ResponseCode.fromIndex(intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal()));
	            dispatchResponseCode(requestId, responseCode);
	        }
        }else{
        	notifyPurchaseState(PurchaseState.CANCELED);
        }
    }
    
    /**
     * productId must be non-null; it is trimmed before use.
     */
    public boolean sendMarketRequest(String productId) {
        return new RequestPurchase(this, productId.trim()).executeOrQueue();
    }

    public void unbindMarketServices(){
    	LogUtil.info("Payment", "unbindMarketServices...");
    	try {
    		// Unbinding while not bound throws IllegalArgumentException; it is caught and logged,
    		// and then billingService is kept and the service is not stopped.
    		getApplicationContext().unbindService(this);
    		billingService = null;
    		stopSelf();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
	        LogUtil.error("Payment", "" + e);
		}
    }

	public IBinder onBind(Intent intent) {
		// Returning null refuses binds, so the service receives work only through start intents.
		return null;
	}

	public void onCreate() {
		super.onCreate();
	}

	public void onServiceConnected(ComponentName name , IBinder iBinder) {
        // Wraps the raw binder, then at once drains the requests that were waiting for it.
        billingService = com.android.vending.billing.IMarketBillingService.Stub.asInterface(iBinder);
        processPendingRequests();
	}

	public void onServiceDisconnected(ComponentName name) {
        billingService = null;
	}
	
    public void onStart(Intent intent, int startId) {
        handleIntent(intent, startId);
    }
}
