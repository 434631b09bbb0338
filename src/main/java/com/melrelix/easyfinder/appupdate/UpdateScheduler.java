/*
 * Saves and reads the time of the next update check in the app preferences.
 */
package com.melrelix.easyfinder.appupdate;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.UserInfoKey;

public class UpdateScheduler {
    
    /**
     * Returns the stored time, or the bare duration 432000000 (five days in milliseconds) when no
     * time is stored.
     */
    public static long getNextConnectTime(Context context) {
        return PrefsRegistry.getInstance2(context).prefs.getLongOr(UserInfoKey.updatenextConnectTime,
                432000000L);
    }

    public static void saveNextConnectTime(Context context, ContentValues values) {
        PrefStore prefs = PrefsRegistry.getInstance2(context).prefs;
        // default: five days from now
        long next = System.currentTimeMillis() + 432000000L;
        if (values != null && values.containsKey("NextConnectTime")) {
            String time = values.getAsString("NextConnectTime");
            // The reply gives minutes from now: "30" becomes now + 30 × 60 × 1000, which is now +
            // 1,800,000 ms. A value that is blank, missing or not an integer falls back to five
            // days from now.
            if (time != null && !TextUtils.isEmpty(time.trim())) {
                try {
                    int minutes = Integer.valueOf(time.trim());
                    long requested = System.currentTimeMillis() + minutes * 60 * 1000L;
                    prefs.setLong(UserInfoKey.updatenextConnectTime, requested);
                } catch (Exception e) {
                    prefs.setLong(UserInfoKey.updatenextConnectTime, next);
                    e.printStackTrace();
                }
            } else {
                prefs.setLong(UserInfoKey.updatenextConnectTime, next);
            }
        } else {
            prefs.setLong(UserInfoKey.updatenextConnectTime, next);
        }
    }
    
}
