package com.melrelix.easyfinder.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The app's SMS: sends its replies and alerts, and keeps the SMS centre's number.
 */
public class SmsInterceptor
{
    private static final Uri INBOX = Uri.parse("content://sms/inbox");
    private static final Uri SENT = Uri.parse("content://sms/sent");

    /** Sends the message to the number, in parts when long; keepInSent also files it as sent. */
    public static void sendSms(Context context, String message, boolean keepInSent, String number)
    {
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(message))
        {
            return;
        }
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> parts = smsManager.divideMessage(message);
        if (parts.size() > 1)
        {
            smsManager.sendMultipartTextMessage(number, null, parts, null, null);
        }
        else
        {
            smsManager.sendTextMessage(number, null, message, null, null);
        }
        if (keepInSent)
        {
            ContentValues values = new ContentValues();
            values.put("address", number);
            values.put("body", message);
            context.getContentResolver().insert(SENT, values);
        }
    }

    /** The SMS centre's number as last stored. */
    public static String getSmsCenterCode(Context context)
    {
        return PrefsRegistry.getInstance(context).netqinPrefs.getStringOr(UserInfoKey.sms_center_code, "");
    }

    /** Reads the SMS centre of the newest received message, stores it and returns it. */
    public static String updateSmsCenterCode(Context context)
    {
        String code = getSmsCenterCode(context);
        Cursor cursor = context.getContentResolver().query(INBOX, new String[] { "service_center" },
                "service_center IS NOT NULL", null, "date DESC");
        if (cursor != null)
        {
            if (cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0)))
            {
                code = cursor.getString(0);
                PrefsRegistry.getInstance(context).netqinPrefs.setString(UserInfoKey.sms_center_code, code);
            }
            cursor.close();
        }
        return code;
    }
}
