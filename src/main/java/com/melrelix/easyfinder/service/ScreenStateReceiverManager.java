package com.melrelix.easyfinder.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Owns at most one ScreenStateReceiver registration on the given context.
 */
public class ScreenStateReceiverManager {
	private BroadcastReceiver receiver = null;
	private Context context;
	private boolean registered = false;

	public ScreenStateReceiverManager(Context context){
		this.context = context;
	}

	/**
	 * Repeated calls do nothing while a receiver is registered, so the context never gets a second
	 * registration.
	 */
	public void startListening(){
            if (registered || receiver != null) {
                return;
            }
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);

            receiver = new ScreenStateReceiver(this);

            context.registerReceiver(receiver, filter);
            
            registered = true;
	}

	/**
	 * Does nothing unless startListening registered a receiver, so an unmatched call never reaches
	 * unregisterReceiver.
	 */
	public void stopListening(){
            if (registered && receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
                
                registered = false;
            }
	}
}
