package com.melrelix.easyfinder.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.account.uc.AccountRequester;
import com.melrelix.easyfinder.account.ui.SignInChoiceActivity;
import com.melrelix.easyfinder.common.ServerConfig;
import com.melrelix.easyfinder.core.AccountKey;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.service.MainService;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Sign-in through another platform's account: signInWithFacebook(), signInWithTwitter(),
 * signInWithGoogle(). Each ends in saveAccount (ACCOUNT_TYPE 1 Facebook, 2 Twitter, 3 Google) and
 * the login result, which signs the account in at the account server (command 103) the way the
 * sign-in screen does for the app's own accounts. Twitter's service addresses and consumer key come from twitter4j's own
 * configuration.
 */
public class OAuthProcessor {
    static final String GOOGLE_TOKEN_TYPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
    static final String ACTION_TWITTER_VERIFIER = "com.melrelix.action.TWITTER_VERIFIER";

    public interface LoginCallback {
        void onLoginResult(int command, PlatformAccount account);

        void onCancel();
    }

    static LoginCallback callback;
    static boolean busy;
    private static AccountVerifierReceiver verifierReceiver;

    final Context context;
    int loginType;
    String sourceName;
    String targetName;
    Facebook facebook;
    Account googleAccount;
    String authToken;
    Twitter twitter;
    RequestToken requestToken;
    AccessToken accessToken;
    private ProgressDialog progressDialog;

    /**
     * Message 1 carries the Google account just added; 311 reports a failed profile lookup.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                signInGoogle((Account) msg.obj);
            } else if (msg.what == 311) {
                dismissProgress();
                showNetworkError();
            }
        }
    };

    public OAuthProcessor(Activity activity) {
        context = activity;
        callback = new ServerLogin();
    }

    /** Facebook: the account signed in to Facebook on this device. */
    public void signInWithFacebook() {
        facebook = new Facebook();
        facebook.authorize((Activity) context, FacebookPermissions.permissions, new FacebookAuthListener(this));
    }

    /** Twitter: a request token, the authorisation page, then the PIN it shows. */
    public void signInWithTwitter() {
        twitter = new TwitterFactory().getInstance();
        dropPendingLogin();
        verifierReceiver = new AccountVerifierReceiver(this);
        context.getApplicationContext().registerReceiver(verifierReceiver, new IntentFilter(ACTION_TWITTER_VERIFIER));
        new OAuthSetupTask(this, null, "oob").execute();
    }

    /** Google: the first Google account on this device, or one added now. */
    public void signInWithGoogle() {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (accounts.length > 0) {
            signInGoogle(accounts[0]);
        } else {
            AccountUtils.requestGoogleAccount((Activity) context, handler);
        }
    }

    /** Drops the pending login and the Twitter verifier receiver. */
    public static void dropPendingLogin() {
        if (verifierReceiver != null) {
            verifierReceiver.processor.context.getApplicationContext().unregisterReceiver(verifierReceiver);
            verifierReceiver = null;
        }
        busy = false;
    }

    void signInGoogle(Account account) {
        googleAccount = account;
        new OAuthSetupTask(this, account.name, GOOGLE_TOKEN_TYPE).execute();
    }

    /**
     * Runs off the UI thread. Twitter: gets the request token for the callback targetName and opens
     * its authorisation page. Google: gets the token of type targetName for the account named
     * sourceName, then reads the profile.
     */
    void authenticate() {
        final Activity activity = (Activity) context;
        try {
            if (twitter != null) {
                requestToken = twitter.getOAuthRequestToken(targetName);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthorizationURL())));
                        askTwitterPin();
                    }
                });
            } else {
                Bundle result = (Bundle) AccountManager.get(context).getAuthToken(new Account(sourceName, "com.google"), targetName,
                        null, activity, new AccountFutureCallback(this), null).getResult();
                authToken = result.getString(AccountManager.KEY_AUTHTOKEN);
                if (authToken != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            new GmailProfileTask(OAuthProcessor.this).execute();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (twitter != null) {
                showNetworkError();
            }
        }
    }

    // the PIN the authorisation page shows goes to the verifier receiver
    private void askTwitterPin() {
        final EditText pinInput = new EditText(context);
        new AlertDialog.Builder(context).setTitle(R.string.twitter_pin).setView(pinInput)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ACTION_TWITTER_VERIFIER);
                        intent.putExtra("pin", pinInput.getText().toString().trim());
                        context.sendBroadcast(intent);
                    }
                }).show();
    }

    /** The Google profile (id, name) of authToken's account, or null. */
    String fetchProfileJson() {
        return AccountUtils.fetchUrl(ServerConfig.profileUrl + "?access_token=" + Uri.encode(authToken));
    }

    void saveAccount(int type, String accountId, String token, String email, String nickName, String accountName) {
        PrefStore store = PrefsRegistry.getInstance(context).accountPrefs;
        store.setInt(AccountKey.ACCOUNT_TYPE, type);
        store.setString(AccountKey.ACCOUNT_ID, accountId);
        store.setString(AccountKey.OAUTH_TOKEN, token);
        store.setString(AccountKey.EMAIL, email);
        store.setString(AccountKey.NICK_NAME, nickName);
        store.setString(AccountKey.ACCOUNT_NAME, accountName);
    }

    /** Runs on OAuthVerifyThread; the login result goes to the UI thread. */
    void saveTwitterAccount(String token, String secToken, String screenName) {
        final PlatformAccount account = new PlatformAccount();
        account.setId(String.valueOf(accessToken.getUserId()));
        account.setToken(token);
        account.setTokenSecret(secToken);
        account.setNickName(screenName);
        account.setPlatform("TWITTER");
        saveAccount(2, account.getAccountId(), token, null, screenName, screenName);
        handler.post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onLoginResult(103, account);
                    loginType = 2;
                }
            }
        });
    }

    void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.signing_in));
            progressDialog.setOnKeyListener(new DialogKeyListener(this));
        }
        progressDialog.show();
    }

    void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    void showNetworkError() {
        ((Activity) context).runOnUiThread(new NetworkErrorToast(this));
    }

    /**
     * Receives the Twitter PIN ("pin") and exchanges it for the access token.
     */
    static class AccountVerifierReceiver extends BroadcastReceiver {
        final OAuthProcessor processor;

        AccountVerifierReceiver(OAuthProcessor processor) {
            this.processor = processor;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            new OAuthVerifyThread(this, bundle).start();
        }
    }

    /**
     * Signs the platform account in at the account server; on success the sign-in screens close
     * as after an own-account sign-in.
     */
    class ServerLogin extends Handler implements LoginCallback {
        private AccountRequester requester;

        public void onLoginResult(int command, PlatformAccount account) {
            requester = new AccountRequester((Activity) context, this);
            requester.request(command, account);
        }

        public void onCancel() {
            if (requester != null) {
                requester.release();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            busy = false;
            dismissProgress();
            if (msg.what == AccountRequester.MSG_LOGIN_SUCCESS) {
                if (SignInChoiceActivity.backupSignIn || SignInChoiceActivity.restoreSignIn
                        || SignInChoiceActivity.autoBackupSignIn)
                    context.sendBroadcast(new Intent("com.nq.action.SIGN_IN_OK"));
                context.sendBroadcast(new Intent("com.melrelix.action.FINISH_ACTIVITY"));
                context.startService(MainService.createIntent(context.getApplicationContext(), 22));
            } else {
                Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
