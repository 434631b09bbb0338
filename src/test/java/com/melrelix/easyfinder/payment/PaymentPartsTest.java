/*
 * Tests payment pieces one at a time, outside the full upgrade flow: the wire codec,
 * notifications, in-app billing, SMS registration, WAP and web payment sessions, the single-charge
 * prompt page, price point parsing and the APN lookup. Outside ends are replaced by local objects:
 * a loopback HTTP server answers as the carrier page, a MarketBillingService instance is connected
 * by hand, and an in-memory SQLite provider serves the telephony carriers table. Services and
 * activities that the code starts are taken from Robolectric's started queues and built by hand,
 * with binders registered so that bindService reaches the built instance.
 */
package com.melrelix.easyfinder.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Xml;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.android.vending.billing.MarketBillingService;
import com.melrelix.android.NotificationHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.codec.DataCodec;
import com.melrelix.easyfinder.core.GuideKey;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.payment.base.ApnHelper;
import com.melrelix.easyfinder.payment.base.InAppBillingService;
import com.melrelix.easyfinder.payment.base.PaymentIntent;
import com.melrelix.easyfinder.payment.base.PaymentSession;
import com.melrelix.easyfinder.payment.base.ProgressActivity;
import com.melrelix.easyfinder.payment.base.PurchaseObserver;
import com.melrelix.easyfinder.payment.base.ResponseHandler;
import com.melrelix.easyfinder.payment.base.SMSPayment;
import com.melrelix.easyfinder.payment.base.SingleChargesActivity;
import com.melrelix.easyfinder.payment.base.WapPayment;
import com.melrelix.easyfinder.payment.base.WebPayment;
import com.melrelix.easyfinder.payment.net.PaymentRequest;
import com.melrelix.easyfinder.payment.net.PaymentResponseParser;
import com.melrelix.easyfinder.payment.net.SmsRegisterManager;
import com.melrelix.easyfinder.ui.BaseActivity;
import com.melrelix.easyfinder.ui.MainActivity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class PaymentPartsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void wireEncodingDecodesBackToTheText() {
        // The ü and ß take two bytes each in UTF-8, so the length check below uses the encoded
        // byte count, not the string length, and adds 16 to it.
        String xml = "<Request><Command>9</Command><Prompt>Grüße</Prompt></Request>";
        byte[] wire = DataCodec.encode(xml);
        assertEquals(xml.getBytes(java.nio.charset.StandardCharsets.UTF_8).length + 16, wire.length);
        assertEquals(xml, DataCodec.decode(wire));
    }

    /** Each of the notifications the server's events post opens its own content. */
    @Test
    public void notificationsOpenTheirOwnContent() {
        // Two dialog notifications and two intent notifications with distinct ids; the later post
        // of each kind targets the same class with different content.
        NotificationHelper.showDialogNotification(app, "Offer", "First", "", R.drawable.icon_notification_normal, 21, 1);
        NotificationHelper.showDialogNotification(app, "Offer", "Second", "", R.drawable.icon_notification_normal, 3, 2);
        NotificationHelper.showIntentNotification(app, new Intent(app, MainActivity.class).putExtra("n", 1), "A", "a",
                R.drawable.icon_notification_normal, 22);
        NotificationHelper.showIntentNotification(app, new Intent(app, MainActivity.class).putExtra("n", 2), "B", "b",
                R.drawable.icon_notification_normal, 7);
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The dialog notification's content intent carries its own id as notificationID: 21, not
        // the 3 of the later post.
        assertEquals(21, shadowOf(nm.getNotification(21).contentIntent).getSavedIntent().getIntExtra("notificationID", -1));
        // The intent notification keeps the extras of the intent it was given: n = 1, not the 2 of
        // the later post.
        assertEquals(1, shadowOf(nm.getNotification(22).contentIntent).getSavedIntent().getIntExtra("n", -1));
    }

    /** The market stand-in answers unpaid: no purchase screen, so the purchase ends (211). */
    @Test
    public void inAppPurchaseAgainstTheUnpaidMarketEnds() {
        final List<Integer> results = new ArrayList<Integer>();
        // Records each message's what on the main looper, so the results list fills only when the
        // looper is idled.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                results.add(message.what);
            }
        };
        InAppBillingService billing = new InAppBillingService(app, new PurchaseObserver(null, handler));
        // The service connection is made by hand with a MarketBillingService instance instead of
        // through binding.
        billing.onServiceConnected(new ComponentName("com.android.vending", "com.android.vending.billing.MarketBillingService"), new MarketBillingService());
        assertTrue(billing.sendMarketRequest("SUBS_month "));
        // Delivers the messages posted to the handler; exactly one, 211, must arrive.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[211]", results.toString());
    }

    /** The register prompt's Send has the SMS payment send the stored register SMS. */
    @Test
    public void smsRegisterSendsTheStoredSms() {
        PrefStore guide = PrefsRegistry.getInstance2(app).guidePrefs;
        // The prompt text, number and content are read from these stored guide values.
        guide.setString(GuideKey.sms_register_prompt, "Register by SMS?");
        guide.setString(GuideKey.sms_register_number, "54321");
        guide.setString(GuideKey.sms_register_content, "REG");
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // A no-op handler, since only the started service and the flag are checked.
        SmsRegisterManager.getInstance(app).showRegisterPrompt(activity, new ResponseHandler() {
            @Override
            protected void dispatchMessage(int what, Message message) {
            }
        });
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SMSPayment.class.getName(), service.getComponent().getClassName());
        // The sent flag is already set after Send is tapped, before the service has sent anything.
        assertTrue(guide.getBooleanOr(GuideKey.sms_register_is_send, false));
        // Creating and starting the service is what sends the SMS with the stored number and
        // content.
        Robolectric.buildService(SMSPayment.class, service).create().startCommand(0, 1);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("54321", sms.getDestinationAddress());
        assertEquals("REG", sms.getText());
    }

    /** WAP fetches the carrier's page and reports done on its success sign; web opens the payment centre. */
    @Test
    public void wapAndWebKindsPayThroughTheCarrierPage() throws Exception {
        // Bound to the loopback interface only, on a free port.
        HttpServer carrier = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        carrier.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // Every path gets status 200 and the 11-byte body "charged: OK"; the declared
                // length must match the bytes written.
                exchange.sendResponseHeaders(200, 11);
                exchange.getResponseBody().write("charged: OK".getBytes("UTF-8"));
                exchange.close();
            }
        });
        carrier.start();
        String page = "http://127.0.0.1:" + carrier.getAddress().getPort() + "/pay";
        final List<Integer> results = new ArrayList<Integer>();
        ResponseHandler handler = new ResponseHandler() {
            @Override
            protected void dispatchMessage(int what, Message message) {
                results.add(what);
            }
        };
        PaymentIntent wap = PaymentIntent.create(12, app);
        wap.setWapUrl(page);
        // The page counts as paid when its body contains this sign, and "charged: OK" does.
        wap.setWapSuccessSign("OK");
        assertTrue(PaymentSession.start(app, handler, wap));
        Intent start = shadowOf(app).getNextStartedService();
        WapPayment service = Robolectric.buildService(WapPayment.class, start).create().get();
        // Registering the binder lets the progress screen's bind reach this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WapPayment.class), service.onBind(start));
        // onStart begins the WAP payment; the progress activity it starts is taken from the queue
        // and built.
        service.onStart(start, 1);
        Robolectric.buildActivity(ProgressActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        try {
            // The result is awaited while the looper is idled, and the finally block stops the
            // carrier server even if the wait fails.
            assertEquals(Boolean.TRUE, PaymentFlowTest.await(new Callable<Boolean>() {
                public Boolean call() {
                    return !results.isEmpty();
                }
            }));
        } finally {
            carrier.stop(0);
        }
        // The WAP payment reports a single 100.
        assertEquals("[100]", results.toString());

        PaymentIntent web = PaymentIntent.create(51, app);
        web.setPaymentCentreUrl(page);
        shadowOf(app).clearStartedServices(); // ProgressActivity's bind of the WAP service
        assertTrue(PaymentSession.start(app, handler, web));
        // The web session starts WebPayment, and starting that service opens the payment centre
        // page.
        Robolectric.buildService(WebPayment.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals(page, shadowOf(app).getNextStartedActivity().getDataString());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling delivers the web payment's own 100, so the results hold one entry per payment.
        assertEquals("[100, 100]", results.toString());
    }

    /** A single charge's prompt shows the free-vs-member table below it. */
    @Test
    public void singleChargeShowsTheFeatureTable() {
        // The prompt is built by hand: feature names, each with a Y/N flag for free users and one
        // for members.
        Intent prompt = new Intent("com.melrelix.easyfinder.payment.SMSPayment").setClass(app, SingleChargesActivity.class)
                .putExtra("PaymentPrompt", "Pay by SMS?").putExtra("freefunc", "Free").putExtra("memberfunc", "Member")
                .putStringArrayListExtra("featurename", new ArrayList<String>(Arrays.asList("Locate", "Wipe data")))
                .putStringArrayListExtra("featureuser", new ArrayList<String>(Arrays.asList("Y", "N")))
                .putStringArrayListExtra("featuremember", new ArrayList<String>(Arrays.asList("Y", "Y")));
        SingleChargesActivity single = Robolectric.buildActivity(SingleChargesActivity.class, prompt).setup().get();
        String html = shadowOf((WebView) single.findViewById(R.id.payment_prompt_webview)).getLastLoadDataWithBaseURL().data;
        // The table follows the prompt text directly.
        assertTrue(html, html.contains("Pay by SMS?<table"));
        assertTrue(html, html.contains("<th>Free</th><th>Member</th>"));
        // Wipe data is N for free users and Y for members, so it shows an empty cell and then a
        // check mark entity.
        assertTrue(html, html.contains("<td>Wipe data</td><td></td><td>&#10003;</td>"));
    }

    /** A Zong price point whose last child runs straight into its end tag is still offered. */
    @Test
    @Config(shadows = XmlParseShadow.class)
    public void pricePointEndingRightAfterItsLastChildIsKept() throws Exception {
        // The reply is filled by PaymentResponseParser as Xml.parse feeds it, with XmlParseShadow
        // active for this test.
        PaymentRequest reply = new PaymentRequest();
        Xml.parse("<Response><Command>10</Command><ZongWapCharge chargeId=\"ZONG\"><PricePoint><PurchaseKey>EF-1M</PurchaseKey>"
                + "<ExactPrice>1.99</ExactPrice><Quantity>1</Quantity><ItemDesc>One month</ItemDesc><Label>$1.99</Label>"
                + "</PricePoint></ZongWapCharge></Response>", new PaymentResponseParser(new ContentValues(), reply));
        assertEquals(1, reply.pricePoints.size());
        assertEquals("EF-1M", reply.pricePoints.get(0).getPurchaseKey());
    }

    /** A SIM whose carrier the WAP list names finds its APN; one it does not name has none to look up. */
    @Test
    public void wapApnOfTheSimsCarrier() {
        // Serves the telephony authority from the in-memory carriers table.
        Robolectric.setupContentProvider(Carriers.class, "telephony");
        ContentValues cmwap = new ContentValues();
        cmwap.put("numeric", "46000");
        cmwap.put("proxy", "10.0.0.172");
        cmwap.put("port", "80");
        cmwap.put("current", 1);
        long id = ContentUris.parseId(app.getContentResolver().insert(Uri.parse("content://telephony/carriers"), cmwap));
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // This subscriber id begins with the row's numeric value 46000, and the lookup returns
        // that row's id.
        shadowOf(phone).setSubscriberId("460001234567890");
        assertEquals(id, Apn.idOf(app));
        // Its first five digits now differ from the stored row, and the lookup returns 0.
        shadowOf(phone).setSubscriberId("460061234567890");
        assertEquals(0L, Apn.idOf(app));
    }

    /**
     * The subclass makes ApnHelper.getApnId callable from this package.
     */
    static class Apn extends ApnHelper {
        static long idOf(Context context) {
            return getApnId(context);
        }
    }

    /** The platform's APN table: it runs the selection it is handed on its rows. */
    public static class Carriers extends ContentProvider {
        /**
         * Created in onCreate; every query and insert goes to this one database.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) makes an in-memory database, so the table lasts only as long as this
            // provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE carriers (_id INTEGER PRIMARY KEY, numeric TEXT, proxy TEXT, port TEXT, type TEXT, current INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The caller's projection, selection, args and order go straight to SQLite, so the
            // code's real lookup clause runs against the rows.
            return db.query("carriers", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new rowid, which is the _id column, is appended to the URI, so callers can parse
            // it back with ContentUris.parseId.
            return ContentUris.withAppendedId(uri, db.insert("carriers", null, values));
        }

        /**
         * Updates and deletes are ignored and report no rows.
         */
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
