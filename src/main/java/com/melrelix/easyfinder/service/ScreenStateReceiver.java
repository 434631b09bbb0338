package com.melrelix.easyfinder.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melrelix.easyfinder.core.LogUtil;

/**
 * Forwards screen on and off broadcasts to MainService as start intents; other actions are
 * ignored.
 */
class ScreenStateReceiver extends BroadcastReceiver {
	
	final ScreenStateReceiverManager manager;
	
    ScreenStateReceiver(ScreenStateReceiverManager manager) {
    	this.manager = manager;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // TextUtils.equals accepts a null action, which then matches neither branch.
        if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
        	// 42 marks screen off and 41 screen on when passed to MainService.createIntent.
        	context.startService(MainService.createIntent(context, 42));
        	LogUtil.info("ALMainService", "ACTION_SCREEN_OFF");
        } else if (TextUtils.equals(action, Intent.ACTION_SCREEN_ON)) {
        	context.startService(MainService.createIntent(context, 41));
        	LogUtil.info("ALMainService", "ACTION_SCREEN_ON");
        }
    }
}
