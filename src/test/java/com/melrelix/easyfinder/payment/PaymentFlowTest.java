/*
 * Runs the upgrade and payment flows against StubServer, a local HTTP server that the app is
 * pointed at before each test and that is stopped after it. Each step that waits on a server
 * exchange polls with await while idling the main looper. An upgrade starts from the premium guide
 * or from Smart Finder and reaches the charges screen listing the server's charges. A chosen
 * charge then starts its payment service, and the test follows it until the server's charge check
 * leaves the user a non-member.
 */
package com.melrelix.easyfinder.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import com.melrelix.android.AccountHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.ServerConfig;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.UserInfoKey;
import com.melrelix.easyfinder.payment.base.MultiChargesActivity;
import com.melrelix.easyfinder.payment.base.SMSPayment;
import com.melrelix.easyfinder.payment.base.SingleChargesActivity;
import com.melrelix.easyfinder.payment.base.WebPayment;
import com.melrelix.easyfinder.payment.net.PaymentManager;
import com.melrelix.easyfinder.smart.SmartFinderActivity;
import com.melrelix.easyfinder.ui.PremiumGuideActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/**
 * Every test in the class runs under Robolectric with XmlParseShadow installed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = XmlParseShadow.class)
public class PaymentFlowTest {
    private Application app;
    private String base;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server pick a free port; base is its root URL, from which web charges
        // build their page URL.
        base = StubServer.start(0);
        ServerConfig.pointAt(base);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Runs the main looper until the condition holds (the HTTP exchange runs on a worker). */
    public static <T> T await(Callable<T> condition) throws Exception {
        // At most 200 rounds with a 25 ms sleep each, about five seconds plus the idling time,
        // before it gives up and returns null.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            // Both null and Boolean.FALSE mean not yet, so one helper serves object and Boolean
            // conditions; callers then assert non-null or TRUE.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(25);
        }
        return null;
    }

    private Intent upgradeFromPremiumGuide() throws Exception {
        PremiumGuideActivity guide = Robolectric.buildActivity(PremiumGuideActivity.class).setup().get();
        guide.findViewById(R.id.btn_yes).performClick();
        return awaitCharges();
    }

    private Intent awaitCharges() throws Exception {
        final ShadowApplication shadowApp = shadowOf(app);
        return await(new Callable<Intent>() {
            public Intent call() {
                Intent next = shadowApp.getNextStartedActivity();
                // Intents for other activities are taken off the queue and dropped until a charges
                // screen turns up; if none is queued yet, the null result keeps await polling.
                while (next != null && !MultiChargesActivity.class.getName().equals(next.getComponent().getClassName())) {
                    next = shadowApp.getNextStartedActivity();
                }
                return next;
            }
        });
    }

    @Test
    public void upgradeOpensTheChargesOfTheServer() throws Exception {
        Intent charges = upgradeFromPremiumGuide();
        assertNotNull(charges);
        // The charge ids come in server order, which is also the order of the buttons that
        // chooseCharge taps.
        assertEquals("[SMS, REG, WAP, WEB, ZONG, INAPP]", charges.getStringArrayListExtra("multichargeid").toString());
        assertEquals("[Remote lock, Wipe data]", charges.getStringArrayListExtra("featurename").toString());
    }

    /** A non-member's tap on Smart Finder's tracking asks to upgrade; the dialog's OK reaches the server. */
    @Test
    public void smartFinderUpgradeDialogReachesTheServer() throws Exception {
        // not a member, as the server's reply stores it
        PrefsRegistry.getInstance2(app).userPrefs.setString(UserInfoKey.ismember, "N");
        SmartFinderActivity smart = Robolectric.buildActivity(SmartFinderActivity.class).setup().get();
        smart.findViewById(R.id.tracking_button).performClick();
        // Its OK sends the same server request as the premium guide, so awaitCharges finds the
        // charges screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertNotNull(awaitCharges());
    }

    @Test
    public void serverDownShowsTheNetworkError() throws Exception {
        StubServer.stop();
        // Nothing is expected to listen on port 1 of the loopback address, so the request fails to
        // connect.
        ServerConfig.pointAt("http://127.0.0.1:1");
        PremiumGuideActivity guide = Robolectric.buildActivity(PremiumGuideActivity.class).setup().get();
        guide.findViewById(R.id.btn_yes).performClick();
        final String failed = app.getString(R.string.connection_failed);
        // The toast appears once the failed request reports back, so await polls until its text
        // matches.
        assertEquals(Boolean.TRUE, await(new Callable<Boolean>() {
            public Boolean call() {
                return failed.equals(ShadowToast.getTextOfLatestToast());
            }
        }));
    }

    /** Taps the charge at index on the upgrade's charges screen; returns the payment service it starts. */
    private Intent chooseCharge(int index) throws Exception {
        Intent chargesIntent = upgradeFromPremiumGuide();
        MultiChargesActivity charges = Robolectric.buildActivity(MultiChargesActivity.class, chargesIntent).setup().get();
        LinearLayout buttons = (LinearLayout) charges.findViewById(R.id.monthly_layout);
        // One button per charge id, in the order asserted in upgradeOpensTheChargesOfTheServer:
        // index 0 is SMS and index 3 is WEB.
        assertEquals(6, buttons.getChildCount());
        buttons.getChildAt(index).performClick();
        final ShadowApplication shadowApp = shadowOf(app);
        return await(new Callable<Intent>() {
            public Intent call() {
                return shadowApp.getNextStartedService();
            }
        });
    }

    /** The charge check (command 15) answers "not a member": retried 12 s apart, then a message. */
    private void assertStaysFree() throws Exception {
        android.app.AlertDialog message = await(new Callable<android.app.AlertDialog>() {
            public android.app.AlertDialog call() {
                // Each poll advances the looper by 13 seconds, past the 12-second retry gap, so
                // every retry runs within a few polls.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(13));
                android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
                // ProgressDialog extends AlertDialog, so the wait dialog shown during the check is
                // skipped until a plain message dialog is the latest one.
                return dialog instanceof android.app.ProgressDialog ? null : dialog;
            }
        });
        assertTrue(message.isShowing());
        assertFalse(AccountHelper.isMember(app));
    }

    /** Choose a charge, confirm it, the SMS goes out, and the charge check leaves a free user. */
    @Test
    public void chosenSmsChargeSendsItsSmsAndStaysFree() throws Exception {
        Intent pay = chooseCharge(0);
        assertEquals(SMSPayment.class.getName(), pay.getComponent().getClassName());

        final ShadowApplication shadowApp = shadowOf(app);
        ServiceController<SMSPayment> service = Robolectric.buildService(SMSPayment.class, pay).create();
        // Binding to SMSPayment returns this service's binder, so the prompt's bind reaches the
        // same instance that the start command runs in.
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, SMSPayment.class),
                service.get().onBind(pay));
        // The start command opens the single-charge prompt rather than sending the SMS at once.
        service.startCommand(0, 1);
        Intent prompt = shadowApp.getNextStartedActivity();
        assertEquals(SingleChargesActivity.class.getName(), prompt.getComponent().getClassName());
        SingleChargesActivity single = Robolectric.buildActivity(SingleChargesActivity.class, prompt).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // the prompt binds the payment service
        // Tapping the prompt's pay button makes the bound service send the SMS.
        single.findViewById(R.id.payment_prompt_do).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        // The destination and text are the ones the stub server gave for the SMS charge.
        assertEquals("12345", sms.getDestinationAddress());
        assertEquals("EF SMS", sms.getText());
        assertStaysFree();
    }

    /** The web charge opens the stub server's payment page in the browser, and the check leaves a free user. */
    @Test
    public void chosenWebChargeOpensItsPageAndStaysFree() throws Exception {
        Intent pay = chooseCharge(3);
        assertEquals(WebPayment.class.getName(), pay.getComponent().getClassName());
        // Starting the service opens the browser on the server's page for this charge.
        Robolectric.buildService(WebPayment.class, pay).create().startCommand(0, 1);
        // The page path ends with the charge id, which is WEB here.
        assertEquals(base + "/app/pay/WEB", shadowOf(app).getNextStartedActivity().getDataString());
        assertStaysFree();
    }

    /** Replies to a periodic connect (16) or a free-user check (17) end the loop of the worker thread that sent them. */
    @Test
    public void periodicAndFreeUserRepliesEndTheirWorkerThread() throws Exception {
        for (final int command : new int[] {16, 17}) {
            Thread worker = new Thread(new Runnable() {
                public void run() {
                    // The call runs on this worker, so the thread stays alive until the reply ends
                    // its loop.
                    PaymentManager.startPaymentWithType(null, app, command, 0);
                }
            });
            worker.start();
            // A join with a timeout returns even if the thread is still running, so isAlive
            // decides the outcome.
            worker.join(10000);
            assertFalse("command " + command, worker.isAlive());
        }
    }
}
