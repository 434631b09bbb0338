/*
 * Receives the outcome of the Google add-account request. On success it builds an Account from the
 * returned bundle and posts it as message 1 to the requesting thread's handler. An authenticator
 * failure shows an unsupported-account toast on the activity's UI thread, and cancellation or I/O
 * failure is only logged.
 */
package com.melrelix.easyfinder.account;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.melrelix.easyfinder.core.LogUtil;

import java.io.IOException;

class AddAccountCallback implements AccountManagerCallback {

    final GoogleAccountThread task;

    AddAccountCallback(GoogleAccountThread googleAccountThread) {
        task = googleAccountThread;
    }

    public void run(AccountManagerFuture future) {
        try {
            Bundle result = (Bundle) future.getResult();

            if (result != null) {
                LogUtil.warn("Utils", "bundle:" + result.toString());
                String accountName = result.getString("authAccount");
                String accountType = result.getString("accountType");
                // A missing or empty account name sends no message, so the handler hears nothing
                // in that case.
                if (!TextUtils.isEmpty(accountName)) {
                    Account addedAccount = new Account(accountName, accountType);

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = addedAccount;
                    task.handler.sendMessage(msg);
                }
            }
            LogUtil.info("Utils", "isDone:" + future.isDone());
            // getResult has already returned, so the future is complete by this point.
            future.cancel(true);
        } catch (OperationCanceledException e) {
            e.printStackTrace();
        } catch (AuthenticatorException e) {
            task.activity.runOnUiThread(new UnsupportedAccountToast(this));
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
