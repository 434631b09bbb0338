/*
 * Reacts to system device-admin callbacks for this app. When admin rights are removed while the
 * smart finder setting is on, it turns the setting off, logs the event and opens InvalidDialog.
 * Password changes and successful unlocks forward a command code to MainService. Each failed
 * unlock adds to a failure count stored in SmartSettings. At the configured trigger count this can
 * show the camera preview and start MainService, and from seven failures on it can send a
 * wipe-related command.
 */
package com.melrelix.easyfinder.smart;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.melrelix.android.AccountHelper;
import com.melrelix.easyfinder.camera.PreviewOverlay;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.NqLogger;
import com.melrelix.easyfinder.log.LogStore;
import com.melrelix.easyfinder.service.MainService;
import com.melrelix.easyfinder.setting.InvalidDialog;

import java.util.HashMap;
import java.util.Map;

public class AdminReceiver extends DeviceAdminReceiver {

    @Override
    public void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
        
        // Acts only while the setting is still on, so a disable with the feature already off shows
        // no dialog and logs nothing.
        if (SmartSettings.isSmartFinderEnabled(context)) {
            SmartSettings.setSmartFinderEnabled(context.getApplicationContext(), false);            
            
            // 聪明锁失效
            NqLogger.logEvent("1404");
			EventTracker.logEvent(context, "1404");
            
            Intent i = new Intent(context, InvalidDialog.class);
            // A receiver context has no activity task, so NEW_TASK is needed to start an activity
            // from here.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            i.putExtra("type", 1);
            context.startActivity(i);
        }
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        super.onPasswordChanged(context, intent);
        // Sent on every password change, whether or not the smart finder is enabled.
        context.startService(MainService.createIntent(context.getApplicationContext(),
                47));
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
        super.onPasswordFailed(context, intent);
        LogUtil.info("ALMainService", "onPasswordFailed");
        Context appContext = context.getApplicationContext();
        // Failures are counted only while the feature is enabled.
        if (SmartSettings.isSmartFinderEnabled(appContext)) {
            // The count is persisted, so it builds up across callbacks: with 2 stored and a
            // trigger count of 3, failure becomes 3, is saved, and 3 >= 3 fires the trigger.
            int failure = SmartSettings.getUnlockFailTimes(appContext) + 1;
            SmartSettings.setUnlockFailTimes(appContext, failure);
            if (failure >= SmartSettings.getTriggerTimes(appContext)) {
                if (SmartSettings.isSnapshotEnabled(context)) {
                    // 预览触发方式
                    NqLogger.logWithTimestamp("2202", "0");
                    EventTracker.logEvent(context, "2202", "0");
                    PreviewOverlay camera = PreviewOverlay.getInstance(appContext);
                    // If the overlay is already up, only another capture is requested instead of
                    // showing it again.
                    if (camera.isShowing()) {
                        camera.requestCapture();
                    } else {
                        camera.showPreview(null);
                    }
                    camera.scheduleHide(10);
                }
                // Command 24 is not re-sent while the finder reports running; the start time is
                // stored in LogStore first as epoch milliseconds in decimal.
                if (!SmartSettings.isSmartFinderRunning(appContext)) {
                    Map<String, String> extraData = new HashMap<String, String>();
                    extraData.put("TriggeredStartTime", System.currentTimeMillis()+"");
					LogStore.saveLog(appContext.getApplicationContext(), "AutoAntiLostStart", extraData);
					
                    LogUtil.warn("EasyFinderLog", "password failed");
                    context.startService(MainService.createIntent(context
                            .getApplicationContext(),
                            24));
                } 
            }
            // The limit of 7 is fixed and independent of the configurable trigger count.
            if (failure >= 7) {
                boolean wipeEnabled = SmartSettings.isWipeEnabled(context);
                NqLogger.logInt("2206", wipeEnabled ? 1 : 0);
                EventTracker.logEvent(context, "2206", wipeEnabled ? "1" : "0");
            }
            // Needs membership, at least 7 failures and wipe enabled; because the test is >=,
            // every later failure sends command 26 again with the current count.
            if (AccountHelper.isMember(context) && failure >= 7 && SmartSettings.isWipeEnabled(context)) {
                Intent service = MainService.createIntent(context.getApplicationContext(),
                        26);
                service.putExtra("UnlockFailTimes", failure);
                context.startService(service);
            }
        }
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {
        super.onPasswordSucceeded(context, intent);
        LogUtil.info("ALMainService", "onPasswordSucceeded");
        // Forwards code 25 on each successful unlock.
        context.startService(MainService.createIntent(context.getApplicationContext(),
                25));
    }

}
