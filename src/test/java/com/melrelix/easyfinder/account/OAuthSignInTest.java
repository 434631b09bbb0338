/*
 * Drives the Google, Facebook and Twitter buttons on the sign-in choice screen against a stub
 * server that also serves the OAuth endpoints used here. setUp starts the server on a free port,
 * clears the stored account, builds the choice screen, and lists it as the top activity of the
 * running task. Successful flows wait for the choice screen to finish, then check the stored
 * account type and names. Failing flows share a helper that waits for the network-error toast and
 * checks that no username was stored.
 */
package com.melrelix.easyfinder.account;

import static com.melrelix.easyfinder.payment.PaymentFlowTest.await;
import static com.melrelix.easyfinder.account.AccountFlowTest.finishing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.account.ui.SignInChoiceActivity;
import com.melrelix.easyfinder.common.ServerConfig;
import com.melrelix.easyfinder.core.AccountKey;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.ui.SettingActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** Each platform's sign-in ends with its account stored and signed in at the account server. */
@RunWith(RobolectricTestRunner.class)
public class OAuthSignInTest {
    Application app;
    String base;
    PrefStore account;
    SignInChoiceActivity choice;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        base = StubServer.start(0);
        ServerConfig.pointAt(base);
        account = PrefsRegistry.getInstance(app).accountPrefs;
        account.clear();
        choice = Robolectric.buildActivity(SignInChoiceActivity.class).setup().get();
        // Makes ActivityManager report the choice screen as the top activity of the one running
        // task, for any code that reads the running tasks.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, SignInChoiceActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Reads a URL's whole body as UTF-8 text; the tests use it to fetch a token or PIN from the
     * stub server directly, as a browser would.
     */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void google() throws Exception {
        Account google = new Account("bob@gmail.com", "com.google");
        shadowOf(AccountManager.get(app)).addAccount(google);
        // The token is issued by the stub server's authorize endpoint for this user and is set on
        // the account manager before the button is pressed, so the app's lookup with it succeeds.
        AccountManager.get(app).setAuthToken(google, OAuthProcessor.GOOGLE_TOKEN_TYPE, get(base + "/oauth/authorize?user=bob@gmail.com"));
        choice.findViewById(R.id.sign_in_gmail).performClick();
        assertTrue(finishing(choice));
        // Google sign-in stores type 3, the account manager's account name, and a username
        // prefixed with GMAIL and the id the server returned.
        assertEquals(3, account.getInt(AccountKey.ACCOUNT_TYPE));
        assertEquals("bob@gmail.com", account.getString(AccountKey.ACCOUNT_NAME));
        assertEquals("GMAIL:2000", account.getString(AccountKey.USERNAME));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(app.getString(R.string.setting_account, "bob@gmail.com"),
                ((TextView) settings.findViewById(R.id.account_user)).getText().toString());
    }

    @Test
    public void facebook() throws Exception {
        // Only the account is registered; no token is set for Facebook.
        shadowOf(AccountManager.get(app)).addAccount(new Account("cat@example.com", "com.facebook.auth.login"));
        choice.findViewById(R.id.sign_in_facebook).performClick();
        assertTrue(finishing(choice));
        assertEquals(1, account.getInt(AccountKey.ACCOUNT_TYPE));
        assertEquals("cat@example.com", account.getString(AccountKey.EMAIL));
        // Facebook sign-in stores type 1 and builds the username from the account's email.
        assertEquals("FACEBOOK:cat@example.com", account.getString(AccountKey.USERNAME));
    }

    /** A failed profile lookup ends the wait with the error message. */
    void failsWithTheErrorMessage(int button) throws Exception {
        // The toast is awaited because the lookup runs off the main thread; afterwards the latest
        // dialog must be dismissed and USERNAME must still be empty.
        choice.findViewById(button).performClick();
        assertEquals(app.getString(R.string.network_error), await(() -> ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", account.getString(AccountKey.USERNAME));
    }

    @Test
    public void googleTokenRefused() throws Exception {
        Account google = new Account("bob@gmail.com", "com.google");
        shadowOf(AccountManager.get(app)).addAccount(google);
        // A token the stub server never issued, so the profile lookup fails.
        AccountManager.get(app).setAuthToken(google, OAuthProcessor.GOOGLE_TOKEN_TYPE, "expired");
        failsWithTheErrorMessage(R.id.sign_in_gmail);
    }

    /** A Facebook account signed up by phone number has no email in its profile. */
    @Test
    public void facebookWithoutEmail() throws Exception {
        // The account name is a phone number, not an email.
        shadowOf(AccountManager.get(app)).addAccount(new Account("5551234", "com.facebook.auth.login"));
        failsWithTheErrorMessage(R.id.sign_in_facebook);
    }

    @Test
    public void twitter() throws Exception {
        // twitter4j reads its OAuth settings from these system properties, which send the
        // request-token, authorize and access-token steps to the stub server.
        System.setProperty("twitter4j.oauth.consumerKey", "key");
        System.setProperty("twitter4j.oauth.consumerSecret", "secret");
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", base + "/oauth/authorize");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
        choice.findViewById(R.id.sign_in_twitter).performClick();
        // Waits until the app opens the authorization page with a VIEW intent.
        Intent page = await(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(app).getNextStartedActivity();
            }
        });
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page URL already has a query string, so the user is appended with &. Fetching it
        // yields the PIN a user would copy from the page.
        String pin = get(page.getDataString() + "&user=dan");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(finishing(choice));
        // Twitter sign-in stores type 2, the user as nickname, and a TWITTER-prefixed username.
        assertEquals(2, account.getInt(AccountKey.ACCOUNT_TYPE));
        assertEquals("dan", account.getString(AccountKey.NICK_NAME));
        assertEquals("TWITTER:2000", account.getString(AccountKey.USERNAME));
    }
}
