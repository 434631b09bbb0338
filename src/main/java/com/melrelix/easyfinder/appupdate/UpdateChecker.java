/*
 * Runs an update check and turns a link-type reply into a notification. checkUpdate builds request
 * params from device and account identifiers and passes them to an UpdateProcessor, with this
 * object as the callback. onStatus reads reply keys from that same params object, so checkUpdate
 * must run first. Only status 7890 with type 10 acts: it posts a notification that opens the link
 * and saves the next check time.
 */
package com.melrelix.easyfinder.appupdate;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melrelix.android.AccountHelper;
import com.melrelix.android.NotificationHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.appupdate.protocol.UpdateCallback;
import com.melrelix.easyfinder.appupdate.protocol.UpdateProcessor;
import com.melrelix.easyfinder.common.CommonUtils;

import java.util.Vector;

public class UpdateChecker implements UpdateCallback{

    private UpdateProcessor updater = null;
    private Context context = null;
    /**
     * Shared by the request and onStatus; stays null until checkUpdate runs.
     */
    private ContentValues params = null;
    
    public UpdateChecker(Context context){
        this.context = context;
        
    }
    
    public void checkUpdate(){
        updater = new UpdateProcessor(context, this);
        params = new ContentValues();
        params.put("IMEI", CommonUtils.getImei(context));
        params.put("IMSI", CommonUtils.getSubscriberId(context));
        params.put("UID", AccountHelper.getUid(context));
        params.put("UpdateType", "2");
        
        try {
            updater.startCheck(true, params);
        } catch (Exception e) {
            e.printStackTrace();
            // If starting fails, the processor is cleared so no half-started check remains.
            updater.clear();
        }
    }
    
    @Override
    public void onStatus(int status) {
        Intent intent = null;
        int type = 0;
        // Without a type key, type stays 0 and intent stays null, so the status switch below does
        // nothing.
        if(params.containsKey("type")){
            type = params.getAsInteger("type");
            switch (type) {
                // type 10 carries a link that is opened in the browser
                case 10:
                    // If building the intent throws, intent stays null while type remains 10.
                    try {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(params.getAsString("src")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    intent = null;
                    break;
            }
        }

        switch (status) {
            case 7890:
                if (10 == type){
                    String mt = params.getAsString("mt");
                    String st = params.getAsString("st");
                    NotificationHelper.showIntentNotification(context, intent, mt, st, R.drawable.icon_notification_normal, 7);
                    UpdateScheduler.saveNextConnectTime(context, params);
                }
                break;

            default:
                break;
        }
        
    }

    @Override
    public void onProgress(int progress) {
        
    }

    @Override
    public void onMessages(Vector messages) {
        
    }

    @Override
    public void onTotalLength(int length) {
    }

    @Override
    public void onPrompt(String path) {
    }

}
