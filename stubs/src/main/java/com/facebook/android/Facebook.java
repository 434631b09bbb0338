/*
 * Stand-in for the old Facebook Android SDK's client (a sign-in service, not rebuilt here): it signs
 * in the Facebook account that this device's account manager holds and answers the graph requests
 * for it from that account. Nothing is sent anywhere.
 */
package com.facebook.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;

public class Facebook {
    static final String ACCOUNT_TYPE = "com.facebook.auth.login";

    private Account account;
    private String accessToken;

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        Account[] accounts = AccountManager.get(activity).getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            listener.onError(new DialogError("No Facebook account on this device"));
            return;
        }
        account = accounts[0];
        accessToken = UUID.randomUUID().toString();
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        listener.onComplete(values);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String request(String graphPath) throws MalformedURLException, IOException {
        return request(graphPath, new Bundle(), "GET");
    }

    /**
     * "me" is the signed-in account's profile, with an email only for an account named by one (an
     * account signed up by phone number has none); a post answers the id it would have.
     */
    public String request(String graphPath, Bundle params, String method) throws MalformedURLException, IOException {
        if (account == null) {
            throw new IOException("Not signed in");
        }
        try {
            JSONObject answer = new JSONObject();
            if ("me".equals(graphPath)) {
                answer.put("id", account.name);
                answer.put("name", account.name.split("@")[0]);
                if (account.name.contains("@")) {
                    answer.put("email", account.name);
                }
            } else {
                answer.put("id", account.name + "_" + System.currentTimeMillis());
            }
            return answer.toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** What the sign-in dialog reports back. */
    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }
}
