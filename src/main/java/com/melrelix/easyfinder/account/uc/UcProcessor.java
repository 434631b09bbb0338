/*
 * Runs one account request against a server chosen by command number, retries it, and reports to a
 * Handler. start() copies identifiers and the account's credentials into requestAttrs;
 * startTransaction builds the XML with RequestBuilder, encrypts it and posts it through
 * TransferTask, and the result comes back in notifyTransResult. A good reply is decrypted and
 * parsed by ResponseHandler into the same requestAttrs, then message 310 carries the Result code.
 * Transport or parse failures go through retry(), which restarts the request until mConnTimes
 * reaches 3 and then sends 311. One instance holds a single request's state, so each start
 * replaces the previous one's fields.
 */
package com.melrelix.easyfinder.account.uc;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.melrelix.android.AccountHelper;
import com.melrelix.android.net.TransferCallback;
import com.melrelix.android.net.TransferTask;
import com.melrelix.easyfinder.account.PlatformAccount;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.core.AccountKey;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.NqLogger;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.crypto.CryptoUtils;
import com.melrelix.easyfinder.util.Base64Encoder;

import org.xml.sax.SAXException;

public class UcProcessor implements TransferCallback {
    private Context mContext;
    private Handler mCallbackHandler = null;
    private TransferTask mNqTransfer = null;
    /**
     * Attempt counter starting at 1; retry() raises it after restarting, and it is reset to 1
     * after a parsed reply or after the final failure.
     */
    private int mConnTimes = 1;
    /**
     * Also selects the server URL and whether NewPassword is included.
     */
    private int mRequestCommandId;
    private PlatformAccount mCurrentAccount;
    /**
     * Rebuilt by each start(); it feeds the request and then receives the parsed response fields.
     */
    private ContentValues requestAttrs;

    public UcProcessor(Context context, Handler handler) {
        mContext = context;
        mCallbackHandler = handler;
        mNqTransfer = new TransferTask(mContext, UcProcessor.this);
    }

    /**
     * startTransaction and retry call this before posting again.
     */
    public void cancelTransfer() {
        if (mNqTransfer != null) {
            mNqTransfer.cancel();
            LogUtil.warn("UcProcessor", "nqhttp cancel");
        }
    }

    public void start(int commandId, PlatformAccount account) {
        LogUtil.warn("UcProcessor", "mRequestCommandId:" + mRequestCommandId);
        LogUtil.warn("UcProcessor", "第" + mConnTimes + "次联网");
        mRequestCommandId = commandId;
        mCurrentAccount = account;
        requestAttrs = new ContentValues();
        // The stored UID, which ResponseHandler updates from earlier replies.
        requestAttrs.put("UID", AccountHelper.getUid(mContext));
        requestAttrs.put("IMEI", CommonUtils.getImei(mContext));
        requestAttrs.put("IMSI", CommonUtils.getSubscriberId(mContext));
        // Type NQ sends Username and Password (plus NewPassword for 102) and sets third_account
        // false; any other type, including null, sends the token and profile fields and sets it
        // true.
        if (!"NQ".equals(account.getAccountType())) {
            requestAttrs.put("AuthToken",
                    account.getAuthToken());
            requestAttrs.put("AccountId",
                    account.getAccountId());
            requestAttrs.put("AccountType",
                    account.getAccountType());
            requestAttrs.put("Email",
                    account.getEmail());
            requestAttrs.put("NickName",
                    account.getNickName());
            requestAttrs.put("third_account", true);
        } else {
            requestAttrs.put("Username",
                    account.getUsername());
            requestAttrs.put("Password",
                    account.getPassword());
            if (mRequestCommandId == 102) {
                requestAttrs.put("NewPassword",
                        account.getNewPassword());
            }
            requestAttrs.put("third_account", false);
        }

        // Exceptions from startTransaction are only printed, so a failure there sends nothing to
        // the handler.
        try {
            startTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startTransaction() throws Exception {
        LogUtil.info("UcProcessor", "startTransaction()");
        cancelTransfer();
        String serverUrl = getServerUrl();
        // A command other than 101, 102 or 103 has no URL and goes to retry instead of posting.
        if (serverUrl == null) {
            retry();
        } else {
            LogUtil.info("UcProcessor", "connect to: " + serverUrl);
            RequestBuilder builder = new RequestBuilder(requestAttrs, mContext, mRequestCommandId);
            byte[] content = encryptPayload(builder.build());
            // 9001 logs the command before sending; 9002 in notifyTransResult logs it together
            // with the error code.
            NqLogger.logInt("9001", mRequestCommandId);
            mNqTransfer.startBytesPost(serverUrl, content);
        }
    }

    // each of the commands 101, 102 and 103 has its own server address
    private String getServerUrl() {
        String serverUrl = null;
        if (mRequestCommandId == 101) {
            serverUrl = CommonUtils.getAddAccountUrl();
        } else if (mRequestCommandId == 102) {
            serverUrl = CommonUtils.getChangePasswordUrl();
        } else if (mRequestCommandId == 103) {
            serverUrl = CommonUtils.getVerifyAccountUrl();
        }
        return serverUrl;
    }

    // layout: encoded "newversion" marker, encoded key, encrypted body
    private byte[] encryptPayload(String payload) {
        String init = "newversion";
        byte[] marker = null;
        byte[] key = null;
        byte[] body = null;
        try {
            marker = init.getBytes("utf-8");
            key = CryptoUtils.generateKey();
            // A fresh key is generated on every call, so each retry encrypts with a different key.
            body = CryptoUtils.encrypt(payload.getBytes("utf-8"), key);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the marker and the key are Base64-encoded; the ciphertext is appended as is.
        marker = Base64Encoder.encode(marker);
        key = Base64Encoder.encode(key);
        byte[] content = new byte[marker.length + key.length + body.length];
        System.arraycopy(marker, 0, content, 0, marker.length);
        System.arraycopy(key, 0, content, marker.length, key.length);
        System.arraycopy(body, 0, content, marker.length + key.length, body.length);
        return content;
    }

    private void parseResponse(byte[] bytes) throws SAXException {
        // Null or empty content counts as a failure and is retried.
        if (bytes != null && bytes.length > 0) {
            String responseXml = decodeResponse(bytes);
            LogUtil.debug("UcProcessor", "response received");
            ResponseHandler handler = new ResponseHandler(mContext, requestAttrs);
            Xml.parse(responseXml, handler);
            handler.reset();
            // Because the handler wrote into requestAttrs, it now mixes request and response
            // values; a reply without Result reads as 0 here.
            int result = getIntValue(requestAttrs, "Result");
            // Reset before reporting, so the next start counts from 1.
            mConnTimes = 1;
            sendMessage(310, result);
            // On Result 0 the stored Username and Password come from requestAttrs; if the reply
            // lacks them, they are the values start() put in, or empty strings for a third-party
            // account.
            if (result == 0) {
                String username = getStringValue(requestAttrs, "Username");
                String password = getStringValue(requestAttrs, "Password");
                PrefStore store = PrefsRegistry.getInstance(mContext).accountPrefs;
                store.setString(AccountKey.USERNAME, username);
                store.setString(AccountKey.PASSWORD, password);
            }
        } else {
            retry();
        }
    }

    // the first 16 bytes carry the encoded key, the rest is the encrypted body
    private String decodeResponse(byte[] bytes) {
        // A reply shorter than 16 bytes makes arraycopy throw; notifyTransResult catches that and
        // retries.
        byte[] encodedKey = new byte[16];
        System.arraycopy(bytes, 0, encodedKey, 0, encodedKey.length);
        byte[] key = Base64Encoder.decode(encodedKey);
        byte[] buffer = new byte[bytes.length - encodedKey.length];
        System.arraycopy(bytes, encodedKey.length, buffer, 0, buffer.length);
        String result = null;
        try {
            // If decryption throws, the method returns null.
            result = new String(CryptoUtils.decrypt(buffer, key), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 310 carries the Result code after a parsed reply, and 311 carries -1 after the last failed
     * attempt; nothing is sent when no handler was given.
     */
    private void sendMessage(int what, int arg1) {
        if (mCallbackHandler != null) {
            Message msgObj = new Message();
            msgObj.what = what;
            msgObj.arg1 = arg1;
            mCallbackHandler.sendMessage(msgObj);
        }
    }

    @Override
    public void notifySentProgress(int sentBytes) {
    }

    @Override
    public void notifyRecvProgress(int recvBytes) {
        LogUtil.info("UcProcessor", "Current download length is " + recvBytes);
    }

    @Override
    public void notifyContentLength(int length) {
        LogUtil.info("UcProcessor", "Download content length is " + length);
    }

    @Override
    public void notifyTransResult(int nqError, byte[] content) {
        LogUtil.info("UcProcessor", "connection return, error code is " + nqError);
        // Error 0 means the transfer succeeded; a parse exception is treated like a transport
        // error and retried.
        if (0 == nqError) {
            try {
                parseResponse(content);
            } catch (Exception e) {
                e.printStackTrace();
                retry();
            }
        } else {
            retry();
        }
        // Logged after handling, so it runs even when retry has already restarted the request.
        NqLogger.logTwoInts("9002", mRequestCommandId, nqError);
    }

    private void retry() {
        cancelTransfer();
        // Trace: a failure at 1 restarts the request and raises the counter to 2, a failure at 2
        // restarts it and raises it to 3, and a failure at 3 resets it to 1 and sends 311.
        if (mConnTimes < 3) {
            start(mRequestCommandId, mCurrentAccount);
            mConnTimes++;
            LogUtil.warn("UcProcessor", "mConnTimes:" + mConnTimes);
        } else {
            mConnTimes = 1;
            sendMessage(311, -1);
            LogUtil.warn("UcProcessor", "conn failed");
        }
    }

    /**
     * A missing key gives an empty string instead of null.
     */
    private String getStringValue(ContentValues contentValues, String key) {
        if (contentValues.containsKey(key)) {
            return contentValues.getAsString(key);
        }
        return "";
    }

    /**
     * A missing key gives 0; a present value is converted by ContentValues.getAsInteger, so Result
     * must be numeric text.
     */
    private int getIntValue(ContentValues contentValues, String key) {
        if (contentValues.containsKey(key)) {
            return contentValues.getAsInteger(key);
        }
        return 0;
    }
}
