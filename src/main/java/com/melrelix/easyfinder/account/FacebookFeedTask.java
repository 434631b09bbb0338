/*
 * Finishes a Facebook login in the background by fetching the user's profile, posting a share
 * message with the app's store link to the user's feed, and logging an event. Back on the UI
 * thread, it either saves the account through the processor and reports it to the shared callback,
 * or sends message 311 to the processor's handler. Before any of this runs, onPreExecute raises
 * the shared busy flag and shows progress.
 */
package com.melrelix.easyfinder.account;

import android.os.AsyncTask;
import android.os.Bundle;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.NqLogger;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

class FacebookFeedTask extends AsyncTask {

    private String userId;

    private String profileJson;

    /**
     * Stays null when the profile request fails or its JSON does not parse, and onPostExecute
     * treats null as failure.
     */
    private JSONObject profile;

    final OAuthProcessor processor;

    FacebookFeedTask(OAuthProcessor oAuthProcessor) {
        super();
        processor = oAuthProcessor;
    }

    protected Object doInBackground(Object... params) {
        try {
            profileJson = processor.facebook.request("me");
            try {
                profile = new JSONObject(profileJson);
                userId = profile.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            // The feed post runs even if parsing failed, as long as the profile request itself did
            // not throw.
            Bundle feedParams = new Bundle();
            feedParams.putString("message", processor.context.getString(R.string.share_content, 
                    "https://play.google.com/store/apps/details?id="
                        + processor.context.getPackageName() +"&referrer=utm_source%3DFBTW%26utm_medium%3DSelf%26utm_campaign%3DEasyFinder"));

            // An IOException here is only logged. Because profile is already set, the account is
            // still saved afterwards.
            String response = processor.facebook.request("me/feed", feedParams, "POST");
            LogUtil.warn("OAuthProcessor", "feed:" + response);
            NqLogger.logInt("1111", 1);
            EventTracker.logEvent(processor.context, "1111", "1");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (profile == null) {
            processor.handler.sendEmptyMessage(311);
        } else {
            try {

                String displayName = profile.getString("name");
                // getString throws if "email" is absent; nothing is saved and 311 reports the
                // failed lookup.
                String email = profile.getString("email");
                PlatformAccount account = new PlatformAccount();
                account.setId(userId);
                account.setEmail(email);
                account.setDisplayName(displayName);
                account.setPlatform("FACEBOOK");
                account.setToken(processor.facebook.getAccessToken());
                processor.saveAccount(1,
                        userId, processor.facebook.getAccessToken(), email, displayName,
                        email);

                // loginType is set only when a callback is registered. Without one, the account is
                // saved but loginType keeps its previous value.
                if (OAuthProcessor.callback != null) {
                    OAuthProcessor.callback.onLoginResult(103,
                            account);
                    processor.loginType = 1;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                processor.handler.sendEmptyMessage(311);
            }

        } 
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        OAuthProcessor.busy = true;
        processor.showProgress();
    }
    
}
