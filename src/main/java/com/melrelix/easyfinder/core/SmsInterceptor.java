package com.melrelix.easyfinder.core;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.crypto.PasswordDigest;
import com.melrelix.easyfinder.service.MainService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The app's SMS: takes the incoming find-phone commands (the word, "#" and the security code, the
 * account password), sends its replies and alerts, and keeps the SMS centre's number.
 */
public class SmsInterceptor extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null || messages.length == 0)
        {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages)
        {
            body.append(message.getMessageBody());
        }
        String code = securityCode(context, body.toString());
        for (CommandMatcher matcher : getMatchers(context))
        {
            if (matcher.matches(body.toString(), code))
            {
                // a command is not shown to the user
                if (isOrderedBroadcast())
                {
                    abortBroadcast();
                }
                Intent service = MainService.createIntent(context.getApplicationContext(), 27);
                service.putExtra("AntiLostCommand", matcher.command);
                service.putExtra("Sender", messages[0].getOriginatingAddress());
                service.putExtra("Content", matcher.argument(body.toString(), code));
                context.startService(service);
                return;
            }
        }
    }

    /**
     * The code the message carries after its first "#", when it is the account password (which
     * sign-in stores as its digest); null otherwise.
     */
    static String securityCode(Context context, String body)
    {
        String[] parts = body.trim().split("#");
        String stored = PrefsRegistry.getInstance(context).accountPrefs.getString(AccountKey.PASSWORD);
        return parts.length > 1 && PasswordDigest.encode(parts[1]).equals(stored) ? parts[1] : null;
    }

    /** The commands, with the words that Find Phone's instruction screens show. */
    static List<CommandMatcher> getMatchers(Context context)
    {
        List<CommandMatcher> matchers = Arrays.asList(
                new CommandMatcher(context.getString(R.string.sms_command_locate), MainService.CMD_LOCATE),
                new CommandMatcher(context.getString(R.string.sms_command_alarm), MainService.CMD_ALARM),
                new CommandMatcher(context.getString(R.string.sms_command_message), MainService.CMD_MESSAGE),
                new CommandMatcher(context.getString(R.string.sms_command_lock), MainService.CMD_LOCK),
                new CommandMatcher(context.getString(R.string.sms_command_backup), MainService.CMD_BACKUP));
        Collections.sort(matchers, new Comparator<Matcher>()
        {
            @Override
            public int compare(Matcher a, Matcher b)
            {
                return b.getPriority() - a.getPriority();
            }
        });
        return matchers;
    }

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
        // 70 characters fit one message in any alphabet
        if (message.length() > 70)
        {
            ArrayList<String> parts = smsManager.divideMessage(message);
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
