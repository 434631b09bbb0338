/*
 * Exercises sign-up, sign-in, password change and sign-out against a stub server started fresh on
 * a free port for each test, with the stored account preferences cleared first. submit builds a
 * SignInActivity for the given intent, fills either the sign-in or the sign-up fields, and presses
 * the shared submit button without waiting. The results arrive asynchronously, so tests poll with
 * the imported await, or with finishing built on it. They then check the stored account keys, the
 * service command started, error texts on the screen, or the message codes AccountRequester posts
 * to a main-looper handler.
 */
package com.melrelix.easyfinder.account;

import static com.melrelix.easyfinder.payment.PaymentFlowTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.account.uc.AccountRequester;
import com.melrelix.easyfinder.account.ui.SignInActivity;
import com.melrelix.easyfinder.account.ui.SignInChoiceActivity;
import com.melrelix.easyfinder.account.ui.SignOutActivity;
import com.melrelix.easyfinder.common.ServerConfig;
import com.melrelix.easyfinder.core.AccountKey;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.ui.LicenseActivity;
import com.melrelix.easyfinder.crypto.PasswordDigest;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
    Application app;
    /**
     * The app's own account preferences, obtained through the PrefsRegistry instance, so values
     * the screens store are read back here directly.
     */
    PrefStore account;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ServerConfig.pointAt(StubServer.start(0));
        account = PrefsRegistry.getInstance(app).accountPrefs;
        account.clear();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Waits, through await, until the screen has called finish, which the screens do only after a
     * successful server reply.
     */
    static Boolean finishing(final Activity activity) throws Exception {
        return await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * A null confirm selects the sign-in fields; otherwise the three sign-up fields are filled and
     * the licence box is ticked. The intent's operation extra decides which tab the screen shows,
     * so it must match the fields filled here.
     */
    static SignInActivity submit(Intent intent, String email, String password, String confirm) {
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        if (confirm == null) {
            ((EditText) screen.findViewById(R.id.sign_in_account)).setText(email);
            ((EditText) screen.findViewById(R.id.sign_in_password)).setText(password);
        } else {
            ((EditText) screen.findViewById(R.id.sign_up_account)).setText(email);
            ((EditText) screen.findViewById(R.id.sign_up_password)).setText(password);
            ((EditText) screen.findViewById(R.id.sign_up_confirm_psw)).setText(confirm);
            ((CheckBox) screen.findViewById(R.id.cb_agree_license)).setChecked(true);
        }
        screen.findViewById(R.id.btn_excute).performClick();
        return screen;
    }

    /**
     * As used below, operation 0 opens the sign-in tab and 1 the sign-up tab.
     */
    static Intent mode(int operation) {
        return new Intent().putExtra("operation_id", operation);
    }

    /** The contacts screen asks for a sign-in to back up: sign up, and it gets RESULT_OK back. */
    @Test
    public void choiceHandsTheBackupResultBack() throws Exception {
        // The backup_sign_in flag is expected to come back in the choice screen's result intent.
        Intent launch = new Intent(app, SignInChoiceActivity.class).putExtra("backup_sign_in", true);
        SignInChoiceActivity choice = Robolectric.buildActivity(SignInChoiceActivity.class, launch).setup().get();
        choice.findViewById(R.id.text_sign_up).performClick();
        // The intent the choice screen started is handed to submit, so the sign-up runs with what
        // the choice screen sent.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());

        submit(next, "ann@example.com", "Secret7", "Secret7");
        // The choice screen finishes only after the sign-up screen it opened succeeds, showing
        // that the result travels back to it.
        assertTrue(finishing(choice));
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        assertTrue(shadowOf(choice).getResultIntent().getBooleanExtra("backup_sign_in", false));
    }

    /** Sign up, then sign in again: a wrong password is refused, the right one stores the account. */
    @Test
    public void signUpThenSignIn() throws Exception {
        assertTrue(finishing(submit(mode(1), "bea@example.com", "Pa55word", "Pa55word")));
        assertEquals("bea@example.com", account.getString(AccountKey.USERNAME));
        // A successful sign-up starts a service with command 22.
        assertEquals(22, shadowOf(app).getNextStartedService().getIntExtra("command", -1));
        // Clears only the local copy; the stub server still holds the account registered above
        // within this test.
        account.clear();

        final SignInActivity wrong = submit(mode(0), "bea@example.com", "Pa55wordX", null);
        final TextView error = (TextView) wrong.findViewById(R.id.sign_in_error_msg);
        // The callable returns null while the error label is empty, so await keeps polling until
        // the server's refusal fills it.
        assertEquals(app.getString(R.string.wrong_username_psw), await(new Callable<String>() {
            public String call() {
                return error.getText().length() == 0 ? null : error.getText().toString();
            }
        }));
        assertFalse(wrong.isFinishing());

        assertTrue(finishing(submit(mode(0), "bea@example.com", "Pa55word", null)));
        // The stored password is the digest of the typed password, not the plain text.
        assertEquals(PasswordDigest.encode("Pa55word"), account.getString(AccountKey.PASSWORD));
        assertEquals("bea@example.com", account.getString(AccountKey.ACCOUNT_NAME));
        // Email sign-in stores account type 0; the platform sign-ins in OAuthSignInTest store 1, 2
        // and 3.
        assertEquals(0, account.getInt(AccountKey.ACCOUNT_TYPE));
    }

    /**
     * The licence and forgot-password links open their pages; the screen's checks stop a bad
     * sign-up before any request; a taken name is refused by the server.
     */
    @Test
    public void signUpChecksAndTakenName() throws Exception {
        // Each row holds an email, a password, a confirmation and the name of the expected string
        // resource. The rows cover a malformed email, fewer than six characters, a repeated run
        // (aaaaaa), a sequential run (123456) and a mismatched confirmation.
        String[][] refused = {
                {"not-an-email", "Pa55word", "Pa55word", "invalid_email"},
                {"cy@example.com", "abc", "abc", "at_least_six_character"},
                {"cy@example.com", "aaaaaa", "aaaaaa", "same_or_continuation_character"},
                {"cy@example.com", "123456", "123456", "same_or_continuation_character"},
                {"cy@example.com", "Pa55word", "Pa55wore", "psw_not_match"},
        };
        SignInActivity signUp = Robolectric.buildActivity(SignInActivity.class, mode(1)).setup().get();
        // The licence link opens LicenseActivity, and the forgot-password link fires a VIEW
        // intent, such as a web page.
        signUp.findViewById(R.id.text_agree_license).performClick();
        assertEquals(LicenseActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        signUp.findViewById(R.id.text_forgot_psw).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        for (String[] c : refused) {
            SignInActivity screen = submit(mode(1), c[0], c[1], c[2]);
            int id = app.getResources().getIdentifier(c[3], "string", app.getPackageName());
            // Checked right after the click with no polling, because these refusals come from the
            // screen itself; the row's email and password label any failure.
            assertEquals(c[0] + "/" + c[1], app.getString(id),
                    ((TextView) screen.findViewById(R.id.sign_up_error_msg)).getText().toString());
        }
        // The first registration of the name succeeds. A second sign-up with the same email and a
        // different password must then be refused by the server.
        assertTrue(finishing(submit(mode(1), "cy@example.com", "Pa55word", "Pa55word")));
        final SignInActivity again = submit(mode(1), "cy@example.com", "Other77x", "Other77x");
        final TextView error = (TextView) again.findViewById(R.id.sign_up_error_msg);
        assertEquals(app.getString(R.string.account_already_exists), await(new Callable<String>() {
            public String call() {
                return error.getText().length() == 0 ? null : error.getText().toString();
            }
        }));
    }

    /**
     * Builds a request body for the NQ platform, in which the confirm-password field carries the
     * new password for a change request, or null when none is needed.
     */
    static PlatformAccount own(String email, String password, String newPassword) {
        PlatformAccount account = new PlatformAccount();
        account.setPlatform("NQ");
        account.setUserName(email);
        account.setPassword(password);
        account.setConfirmPassword(newPassword);
        return account;
    }

    /** A password change (command 102) takes: the new password signs in, as typed. */
    @Test
    public void changedPasswordSignsIn() throws Exception {
        SignInActivity screen = submit(mode(1), "fay@example.com", "Pa55word", "Pa55word");
        assertTrue(finishing(screen));
        final List<Integer> replies = new ArrayList<Integer>();
        // The handler's callback records each reply's what code; 102 is the password-change
        // command named in the test's comment.
        new AccountRequester(screen, new Handler(Looper.getMainLooper(), m -> replies.add(m.what)))
                .request(102, own("fay@example.com", "Pa55word", "N3wSecret"));
        assertTrue(await(() -> !replies.isEmpty()));
        // Exactly one reply is expected, and it must be the success code.
        assertEquals(Collections.singletonList(AccountRequester.MSG_LOGIN_SUCCESS), replies);
        assertTrue(finishing(submit(mode(0), "fay@example.com", "N3wSecret", null)));
    }

    /** A request released while the server still holds it reports nothing afterwards. */
    @Test
    public void releasedRequestReportsNothing() throws Exception {
        // A raw socket with a backlog of 1 accepts the app's connection but never answers, so the
        // request stays in flight until it is released. The 10-second accept timeout keeps the
        // test from blocking if no request arrives.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(10000);
        ServerConfig.pointAt("http://127.0.0.1:" + server.getLocalPort());
        final List<Integer> replies = new ArrayList<Integer>();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        AccountRequester requester = new AccountRequester(screen, new Handler(Looper.getMainLooper(), m -> replies.add(m.what)));
        requester.request(103, own("gus@example.com", "Pa55word", null));
        Socket held = server.accept();
        // Released while the connection is open; closing the socket afterwards makes the pending
        // request fail, and that failure must post nothing.
        requester.release();
        held.close();
        server.close();
        // The result is ignored: the wait only gives a late message time to arrive before the list
        // is checked as empty.
        await(() -> !replies.isEmpty());
        assertEquals(Collections.emptyList(), replies);
    }

    /** Unticking the licence box on the sign-up tab leaves the sign-in tab's submit usable. */
    @Test
    public void signInSubmitsAfterTheLicenceBoxWasUnticked() {
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class, mode(1)).setup().get();
        CheckBox box = (CheckBox) screen.findViewById(R.id.cb_agree_license);
        // Ticking and then unticking fires the box's change handling both ways, ending unticked
        // before the switch to the sign-in tab.
        box.setChecked(true);
        box.setChecked(false);
        screen.findViewById(R.id.tab_sign_in).performClick();
        assertTrue(screen.findViewById(R.id.btn_excute).isEnabled());
    }

    @Test
    public void noServerShowsTheNetworkError() throws Exception {
        StubServer.stop();
        // The stub server is stopped and port 1 on loopback is expected to refuse, so the request
        // fails at connect.
        ServerConfig.pointAt("http://127.0.0.1:1");
        final SignInActivity screen = submit(mode(0), "dee@example.com", "Pa55word", null);
        assertEquals(app.getString(R.string.network_error), await(new Callable<String>() {
            public String call() {
                return ShadowToast.getTextOfLatestToast();
            }
        }));
        // After the failure the submit button is visible again, so the user can retry.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_excute).getVisibility());
    }

    @Test
    public void signOutClearsTheAccount() throws Exception {
        assertTrue(finishing(submit(mode(1), "eve@example.com", "Pa55word", "Pa55word")));
        // Built after the sign-up, so it shows the account name that the sign-up stored.
        SignOutActivity screen = Robolectric.buildActivity(SignOutActivity.class).setup().get();
        assertEquals(app.getString(R.string.setting_account, "eve@example.com"),
                ((TextView) screen.findViewById(R.id.account_user)).getText().toString());
        screen.findViewById(R.id.settings_button).performClick();
        // The settings button opens a dialog, and its close button is what clears the stored
        // account.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        // Cleared keys read back as an empty string rather than null.
        assertEquals("", account.getString(AccountKey.USERNAME));
        assertEquals("", account.getString(AccountKey.ACCOUNT_NAME));
    }
}
