/*
 * Completes a Google login. The profile JSON is fetched in the background through the processor;
 * then, on the UI thread, its id and optional name build a GMAIL account that is saved and
 * reported to the shared callback. The processor's authToken and googleAccount must already be
 * set, since both are read here. onPreExecute raises the shared busy flag and shows progress
 * first.
 */
package com.melrelix.easyfinder.account;

import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class GmailProfileTask extends AsyncTask {

    private String profileJson;

    final OAuthProcessor processor;

    GmailProfileTask(OAuthProcessor oAuthProcessor) {
        super();
        processor = oAuthProcessor;
    }

    protected Object doInBackground(Object... params) {
        profileJson = processor.fetchProfileJson();
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        try {
            // An empty or null response, like one without an "id", saves nothing and sends 311
            // for the failed lookup.
            if (!TextUtils.isEmpty(profileJson)) {

                JSONObject profile = new JSONObject(profileJson);
                String gAccountId = profile.getString("id");
                String gDisplayName = "";
                // The name is optional. Any failure reading it leaves the empty default, and then
                // no display name is set on the account.
                try {
                    gDisplayName = profile.getString("name");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                PlatformAccount account = new PlatformAccount();
                if (!TextUtils.isEmpty(gDisplayName)) {
                    account.setDisplayName(gDisplayName);
                }
                account.setId(gAccountId);
                account.setToken(processor.authToken);
                account.setEmail(processor.googleAccount.name);
                account.setPlatform("GMAIL");
                // Unlike the account object, this call receives null in the fifth position, so a
                // name read above is not passed to saveAccount.
                processor.saveAccount(3, gAccountId,
                        processor.authToken, processor.googleAccount.name,
                        null, processor.googleAccount.name);

                if (OAuthProcessor.callback != null) {
                    OAuthProcessor.callback.onLoginResult(103,
                            account);
                    // loginType changes only when a callback is present.
                    processor.loginType = 3;
                }
            } else {
                processor.handler.sendEmptyMessage(311);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            processor.handler.sendEmptyMessage(311);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        OAuthProcessor.busy = true;
        processor.showProgress();
    }
}
