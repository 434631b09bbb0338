/*
 * Exchanges a Twitter request token for an access token off the UI thread, using the pin from the
 * bundle when there is one. It then stores the token pair and screen name through the processor.
 */
package com.melrelix.easyfinder.account;

import android.os.Bundle;

import com.melrelix.easyfinder.core.LogUtil;

import twitter4j.TwitterException;

class OAuthVerifyThread extends Thread {

    final OAuthProcessor.AccountVerifierReceiver receiver;

    final Bundle bundle;

    OAuthVerifyThread(OAuthProcessor.AccountVerifierReceiver accountVerifierReceiver, Bundle bundle) {
        super();
        receiver = accountVerifierReceiver;
        this.bundle = bundle;
    }

    public void run() {

        String pin = bundle.getString("pin");

        try {
            // An empty or absent pin takes the no-argument exchange instead of the pin-based one.
            if (pin != null && pin.length() > 0) {
                receiver.processor.accessToken = receiver.processor.twitter.getOAuthAccessToken(receiver.processor.requestToken, pin);
            } else {
                receiver.processor.accessToken = receiver.processor.twitter.getOAuthAccessToken();
            }
            String token = receiver.processor.accessToken.getToken();
            String secToken = receiver.processor.accessToken.getTokenSecret();
            receiver.processor.saveTwitterAccount(token, secToken, receiver.processor.accessToken.getScreenName());
        } catch (TwitterException te) {
            te.printStackTrace();
            // Every TwitterException shows the network error, and a 401 is additionally logged as
            // unauthorized.
            receiver.processor.showNetworkError();
            if (te.getStatusCode() == 401) {
                LogUtil.error("OAuthProcessor", " twitter 401 unauthorized ");
            }
        }

    }

}
