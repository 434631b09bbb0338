/*
 * Keeps a local event log and packs it for sending. Every log method builds an array of the event
 * type, a GMT timestamp and the data. writeRecord appends that array to one file under logDir as
 * underscore-joined fields ending in a tab. markStart records a start time and a session type,
 * which logPair and logTriple add as elapsed milliseconds and type. buildLogPayload reads the
 * file, appends a summary of current settings, then deflates, encrypts and Base64-encodes the
 * text. uploadLog deletes the file, and the next write starts a new one. setLogDir changes where
 * all of these look.
 */
package com.melrelix.easyfinder.core;

import android.content.Context;
import android.os.Environment;

import com.melrelix.android.AccountHelper;
import com.melrelix.android.FileUtils;
import com.melrelix.android.NetworkUtils;
import com.melrelix.easyfinder.util.Base64Encoder;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.smart.SmartSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

public final class NqLogger
{
    /**
     * Zero until markStart runs; a logPair before that writes the full epoch milliseconds as the
     * elapsed time.
     */
    private static long startMillis = 0;
    /**
     * Set only by markStart from getSessionType; stays 0 when the last started URL matched neither
     * server URL.
     */
    private static int sessionType = 0;
    /*
     * sessionType:
     * 1 = appPageUrl
     * 3 = pbServiceUrl
     */
    private static String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/NqLog2";

    /**
     * Returns 1, 3 or 0. Only the first 35 chars are compared with appPageUrl; a string shorter
     * than that never matches.
     */
    public static int getSessionType(String url)
    {
        int type = 0;
        int index = 35;
        // regionMatches also returns false when appPageUrl itself is shorter than 35 chars, and
        // then type 1 is never returned. A null url throws NullPointerException. A URL that fits
        // both tests is typed 1 because the prefix test runs first.
        if (url.regionMatches(0, com.melrelix.easyfinder.common.ServerConfig.appPageUrl, 0, index))
        {
            type = 1;
        }
        else if (url.equals(com.melrelix.easyfinder.common.ServerConfig.pbServiceUrl))
        {
            // pbServiceUrl must match exactly, case included.
            type = 3;
        }
        return type;
    }

    public static void uploadLog()
    {
        // Only removes the file; the next writeRecord recreates it and writes a header starting
        // with 1.
        FileUtils.deleteFile(logDir + "/EasyFinderLog2.dat");
    }

    /*
     * Moves the log directory to internal storage, which is hidden from other apps.
     */
    public static void setLogDir(Context context)
    {
        // Later writes and reads use this directory only; a file already written under the old
        // directory is neither moved nor read.
        logDir = context.getFilesDir().getAbsolutePath();
    }

    public static void logInt(String type, int num)
    {
        NqLogger.logWithTimestamp(type, String.valueOf(num));
    }

    public static void logTwoInts(String type, int num1, int num2)
    {
        NqLogger.logWithTimestamp(type, String.valueOf(num1), String.valueOf(num2));
    }

    public static void logPair(String type, String data)
    {
        // Record fields: type, timestamp, data, elapsed ms since markStart, session type. For
        // example, 1500 ms after markStart on an appPageUrl session, data x gives type_TS_x_1500_1
        // followed by a tab.
        NqLogger.logQuad(type, data,
                String.valueOf(Calendar.getInstance().getTimeInMillis() - startMillis),
                sessionType + "");
    }

    public static void logTriple(String type, String data1, String data2)
    {
        // Same as logPair except that data2 comes last, after the session type.
        NqLogger.logQuint(type, data1,
                String.valueOf(Calendar.getInstance().getTimeInMillis() - startMillis),
                sessionType + "", data2);
    }

    /**
     * The timestamp is always inserted second, so the caller's fields start at the third position
     * of the record.
     */
    public static void logQuad(String eventType, String data1, String data2, String data3)
    {
        String[] values =
            new String[]
                { eventType, timestamp(), data1, data2, data3 };
        writeRecord(values);
    }

    public static void logQuint(String eventType, String data1, String data2, String data3,
            String data4)
    {
        String[] values =
            new String[]
                { eventType, timestamp(), data1, data2, data3, data4 };
        writeRecord(values);
    }

    public static void logSext(String eventType, String data1, String data2, String data3,
            String data4, String data5)
    {
        String[] values =
            new String[]
                { eventType, timestamp(), data1, data2, data3, data4, data5 };
        writeRecord(values);
    }

    /**
     * 写记录：将记录信息写入到记录文件中
     * 
     * @param strings
     *            记录的内容
     */
    private static void writeRecord(String[] strings)
    {
        // Limit in bytes, checked before writing, so a file can pass it by one record. At 32760
        // bytes, a 40-byte record makes 32800, and the next call deletes and recreates the file.
        final int LOG_FILE_SIZE = 32768;
        int createType = 0; //1创建了日志文件，2原日志文件超出上限且重新创建成功
        File logDirectory = new File(logDir);
        File logFile = null;
        FileOutputStream fileOutputStream = null;

        try
        {
            if (!logDirectory.exists())
            {
                // If mkdirs fails, createNewFile below throws and the catch drops this record.
                logDirectory.mkdirs();
            }
            logFile = new File(logDir + "/EasyFinderLog2.dat");

            if (!logFile.exists())
            {
                logFile.createNewFile();
                createType = 1;
            }
            else if (logFile.length() >= LOG_FILE_SIZE || logFile.length() < 0)
            {
                // Rolling over discards every earlier record, including ones buildLogPayload has
                // not yet read.
                logFile.delete();
                logFile.createNewFile();
                createType = 2;
            }

            // Append mode keeps the records already in the file.
            fileOutputStream = new FileOutputStream(logFile, true);
            //此处表示读取了客户端时区；
            if (createType == 1)
            {
                //此处表示此前客户端无log文件
                byte[] header = ("1" + "_" + timestamp() + "_" + NetworkUtils.getTimeZoneOffset() + "\t").getBytes();
                // The header uses the same underscore-and-tab layout as records, with 1 in the
                // type position marking a freshly created file.
                fileOutputStream.write(header);
            }
            else if (createType == 2)
            {
                //原文件大小超出了上限，删除原文件，且重新创建成功
                byte[] header = ("2" + "_" + timestamp() + "_" + NetworkUtils.getTimeZoneOffset() + "\t").getBytes();
                // 2 in the type position marks a file restarted after reaching the size limit.
                fileOutputStream.write(header);
            }
            StringBuilder builder = new StringBuilder();
            // Example: {"7", TS, "a"} becomes 7_TS_a plus a tab; a null element is appended as the
            // text null.
            for (int i = 0; i < strings.length; i++)
            {
                builder.append(strings[i]);
                if (i != strings.length - 1)
                {
                    builder.append("_");
                }
                else
                {
                    builder.append("\t");
                }
            }
            // getBytes uses the platform default charset, as does the new String call that
            // buildLogPayload uses to read the file back.
            fileOutputStream.write(builder.toString().getBytes());
            fileOutputStream.close();
        }
        catch (Exception e)
        {
            // Any failure, such as an unwritable directory, loses only this record; closing the
            // stream here keeps the file handle from staying open.
            e.printStackTrace();
            if (fileOutputStream != null)
            {
                try { fileOutputStream.close(); } catch (IOException closeError) { }
            }
        }
    }

    private static String timestamp()
    {
        // Fields are taken in GMT; the device's own offset appears only in the file header.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        String timestamp = "0";
        // Calendar months are zero-based, hence the +1; each field is zero-padded to two digits.
        int num = c.get(Calendar.MONTH) + 1;
        String month = num >= 10 ? "" + num : "0" + num;
        num = c.get(Calendar.DATE);
        String date = num >= 10 ? "" + num : "0" + num;
        num = c.get(Calendar.HOUR_OF_DAY);
        String hour = num >= 10 ? "" + num : "0" + num;
        num = c.get(Calendar.MINUTE);
        String minute = num >= 10 ? "" + num : "0" + num;
        num = c.get(Calendar.SECOND);
        String second = num >= 10 ? "" + num : "0" + num;
        timestamp = c.get(Calendar.YEAR) + month + date + hour + minute + second;

        if (timestamp.length() >= 10)
        {
            // A four-digit year gives 14 characters, and dropping the first two leaves
            // yyMMddHHmmss.
            timestamp = timestamp.substring(2);
        }

        return timestamp;
    }

    public static void markStart(String url)
    {
        // Wall-clock milliseconds; logPair and logTriple report differences from this.
        startMillis = Calendar.getInstance().getTimeInMillis();
        sessionType = getSessionType(url);
    }

    public static void logWithTimestamp(String eventType, String data)
    {
        String[] values =
            new String[]
                { eventType, timestamp(), data };
        writeRecord(values);
    }

    public static void logWithTimestamp(String eventType, String data1, String data2)
    {
        String[] values =
            new String[]
                { eventType, timestamp(), data1, data2 };
        writeRecord(values);
    }

    public static byte[] buildLogPayload(Context context)
    {
        byte[] payload = null;
        try
        {
            // If reading throws, payload stays null and the text holds only the settings summary.
            payload = CommonUtils.readFileBytes(logDir + "/EasyFinderLog2.dat");
        }
        catch (IOException ignore)
        {
        }
        StringBuilder builder = new StringBuilder(payload == null ? "" : new String(payload));
        // Summary records are appended after the file's records but never written to the file, so
        // each call reflects settings at that moment.
        builder.append(collectSettingsSummary(context));
        byte[] textBytes = builder.toString().getBytes();

        byte[] encryptedBytes = null;
        if (textBytes != null)
        {
            // Order matters: deflate, then encrypt, then Base64. A reader must Base64-decode,
            // decrypt and inflate, in that order.
            byte[] deflated = Compressor.deflate(textBytes);
            encryptedBytes = Base64Encoder.encode(CommonUtils.encryptBytes(deflated, deflated.length));
        }

        return encryptedBytes;
    }

    private static String collectSettingsSummary(Context context)
    {
        // Codes 10001 to 10012 each become one record in the writeRecord layout. Switches are
        // written as 1 or 0, while 10002 and 10008 are written as raw values.
        StringBuilder builder = new StringBuilder();
        builder.append("10001" + "_" + timestamp() + "_" + (SmartSettings.isSmartFinderEnabled(context).booleanValue() ? 1 : 0) + "\t");
        builder.append("10002" + "_" + timestamp() + "_" + SmartSettings.getTriggerTimes(context) + "\t");
        builder.append("10003" + "_" + timestamp() + "_" + (SmartSettings.isLocateEnabled(context).booleanValue() ? 1 : 0) + "\t");
        builder.append("10004" + "_" + timestamp() + "_" + (SmartSettings.isSnapshotEnabled(context).booleanValue() ? 1 : 0) + "\t");
        builder.append("10005" + "_" + timestamp() + "_" + (SmartSettings.isBackupEnabled(context).booleanValue() ? 1 : 0) + "\t");
        builder.append("10006" + "_" + timestamp() + "_" + (SmartSettings.isTrackingEnabled(context).booleanValue() ? 1 : 0) + "\t");
        builder.append("10007" + "_" + timestamp() + "_" + (SmartSettings.isWipeEnabled(context).booleanValue() ? 1 : 0) + "\t");
        builder.append("10008" + "_" + timestamp() + "_" + CommonUtils.getPasswordQualityType(context) + "\t");
        String accountName = AccountHelper.getEmail(context);
        // Only whether an account email exists is recorded, not the email itself; 10011 and 10012
        // likewise report presence only.
        builder.append("10009" + "_" + timestamp() + "_" + (accountName != null && accountName.length() > 0 ? 1 : 0) + "\t");
        builder.append("10010" + "_" + timestamp() + "_" + (SmartSettings.isSimChangeEnabled(context).booleanValue() ? 1 : 0) + "\t");
        // A missing key decrypts to the empty default and is reported as 0.
        String securityNum = PrefsRegistry.getInstance(context).antilostPrefs.getEncryptedString(SettingKey.securitynum);
        builder.append("10011" + "_" + timestamp() + "_" + (securityNum != null && securityNum.length() > 0 ? 1 : 0) + "\t");
        String message = PrefsRegistry.getInstance(context).antilostPrefs.getString(SettingKey.antilost_message_name);
        builder.append("10012" + "_" + timestamp() + "_" + (message != null && message.length() > 0 ? 1 : 0) + "\t");
        return builder.toString();
    }

    public static void logEvent(String eventType)
    {
        // Smallest record: just the type and timestamp.
        String[] values =
            new String[]
                { eventType, timestamp() };
        writeRecord(values);
    }
}
