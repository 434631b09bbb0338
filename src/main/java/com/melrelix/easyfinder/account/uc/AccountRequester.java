package com.melrelix.easyfinder.account.uc;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melrelix.easyfinder.account.PlatformAccount;

/**
 * The sign-in screens' side of the account protocol: drives UcProcessor and turns its replies
 * (310 with the server's Result, 311 when no connection worked) into the MSG_* messages the
 * screens handle. A Result other than 0 arrives as MSG_REQUEST_ERROR with the code in arg1
 * (3 no such account or account taken, 4 wrong password).
 */
public class AccountRequester {
    public static final int MSG_LOGIN_SUCCESS = 1;
    public static final int MSG_REGISTER_SUCCESS = 2;
    public static final int MSG_NETWORK_ERROR = 3;
    public static final int MSG_SERVICE_CONNECTED = 4;
    public static final int MSG_REQUEST_ERROR = 5;

    private final Handler callbackHandler;
    private final UcProcessor processor;
    private int command;
    private PlatformAccount account;

    private final Handler replyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 310 && msg.arg1 == 0) {
                Message reply = callbackHandler.obtainMessage(command == 101 ? MSG_REGISTER_SUCCESS : MSG_LOGIN_SUCCESS);
                Bundle data = new Bundle();
                data.putString("account", account.getUsername());
                data.putString("password", account.getPassword());
                reply.setData(data);
                callbackHandler.sendMessage(reply);
            } else if (msg.what == 310) {
                callbackHandler.obtainMessage(MSG_REQUEST_ERROR, msg.arg1, 0).sendToTarget();
            } else if (msg.what == 311) {
                callbackHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
            }
        }
    };

    public AccountRequester(Activity activity, Handler handler) {
        callbackHandler = handler;
        processor = new UcProcessor(activity, replyHandler);
    }

    public void request(int command, PlatformAccount account) {
        this.command = command;
        this.account = account;
        processor.start(command, account);
    }

    public void release() {
        processor.cancelTransfer();
    }
}
