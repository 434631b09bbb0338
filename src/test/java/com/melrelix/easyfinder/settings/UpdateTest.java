/*
 * Exercises the app-update flow: the check made by UpdateDialog or UpdateProcessor, the download
 * in UpdateDownloaderActivity, and the install prompt after it. Each test is served through
 * StubServer, which setUp points ServerConfig at, with files written into a temporary directory.
 * Some tests instead use a loopback HttpServer of their own that answers with a fixed reply. Check
 * and download finish asynchronously, so tests poll with waitFor, which idles the main looper
 * between sleeps until a dialog, toast or the downloader's static field shows the outcome. The
 * static downloader fields and both servers are reset around each test so one test's state does
 * not leak into the next.
 */
package com.melrelix.easyfinder.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.appupdate.UpdateDialog;
import com.melrelix.easyfinder.appupdate.UpdateDownloaderActivity;
import com.melrelix.easyfinder.appupdate.protocol.UpdateCallback;
import com.melrelix.easyfinder.appupdate.protocol.UpdateProcessor;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.common.ServerConfig;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.UserInfoKey;
import com.melrelix.easyfinder.payment.XmlParseShadow;
import com.melrelix.easyfinder.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = XmlParseShadow.class)
public class UpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * EasyFinder.apk in the temporary directory; serveNewer fills it, and the version and link
     * files are written beside it.
     */
    private File served;
    /**
     * The bytes each test treats as the new file: written out to be served, compared after
     * download, and measured for the size shown in prompts.
     */
    private byte[] apk;
    /**
     * Server started by serving, or null when a test makes none; tearDown stops it.
     */
    private HttpServer own;

    @Before
    public void setUp() throws Exception {
        File dir = Files.createTempDirectory("updates").toFile();
        // The temporary directory is named in this system property, and tests write the served
        // files into it.
        System.setProperty("easyfinder.updates", dir.getPath());
        // The app's own resource package, as built, stands for the new version's file.
        apk = Files.readAllBytes(new File("target/resources.ap_").toPath());
        served = new File(dir, "EasyFinder.apk");
        // The update URL is pointed at a freshly started StubServer.
        ServerConfig.pointAt(StubServer.start(0));
        // Static downloader state is cleared so a download left by an earlier test cannot satisfy
        // waitFor(downloader == null) or lend its file name.
        UpdateDownloaderActivity.downloader = null;
        UpdateDownloaderActivity.targetFileName = null;
    }

    @After
    public void tearDown() {
        StubServer.stop();
        if (own != null) {
            own.stop(0);
        }
    }

    /** Starts a loopback server of this test's own with the given handler; returns its address. */
    private String serving(HttpHandler handler) throws Exception {
        // Port 0 lets the system choose a free port, read back below, and backlog 0 takes the
        // default; a second call in one test replaces the field, so only the last server gets
        // stopped.
        own = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        own.createContext("/", handler);
        own.start();
        return "http://127.0.0.1:" + own.getAddress().getPort();
    }

    /** Points the update check at a server that answers every check with this reply. */
    private void answering(String reply) throws Exception {
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        // Every path gets the same reply; the request body is read fully before answering, and the
        // declared length matches the UTF-8 bytes.
        ServerConfig.upsServletUrl = serving(ex -> {
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        }) + "/ups";
    }

    /** Runs an update check of its own; returns what it reports, once it reports something. */
    private List<String> check(boolean onlyCheck, ContentValues values) throws Exception {
        // Callbacks are recorded as text in arrival order, so a status of 5 becomes the entry
        // "status 5".
        List<String> seen = new ArrayList<String>();
        // The caller's values get empty device identifiers and UpdateType 2 added; the same object
        // goes to the processor, so a test can read back what the check writes into it.
        values.put("IMEI", "");
        values.put("IMSI", "");
        values.put("UID", "");
        values.put("UpdateType", "2");
        new UpdateProcessor(app, new UpdateCallback() {
            public void onStatus(int status) { seen.add("status " + status); }
            public void onPrompt(String msg) { seen.add("prompt " + msg); }
            public void onMessages(Vector msgs) { seen.add("messages " + msgs); }
            public void onTotalLength(int length) { }
            public void onProgress(int progress) { }
        }).startCheck(onlyCheck, values);
        // Returns after the first callback; later ones may still be appended to the returned list.
        waitFor(() -> !seen.isEmpty());
        return seen;
    }

    private void serveNewer() throws Exception {
        // Writes the apk bytes and a version file beside them into the served directory.
        Files.write(served.toPath(), apk);
        Files.write(new File(served.getParentFile(), "version").toPath(), "200217".getBytes());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with 20 ms sleeps, about ten seconds, idling the main looper
        // each round so work posted from other threads runs; the closing assertion fails the test
        // if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String latestMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns "" when there is no dialog or no message, so wait conditions can compare without
        // null checks.
        return d == null || shadowOf(d).getMessage() == null ? "" : shadowOf(d).getMessage().toString();
    }

    @Test
    public void checkPromptsWithSizeAndOpensDownload() throws Exception {
        serveNewer();
        // Menu entry 5 starts the update screen, which starts its check on setup.
        UpdateDialog d = Robolectric.buildActivity(UpdateDialog.class, MainMenu.pick(5)).setup().get();
        // The prompt must carry the served file's size as CommonUtils formats it.
        String expected = app.getString(R.string.update_new_version, CommonUtils.formatSize(apk.length));
        waitFor(() -> latestMessage().equals(expected));
        PrefStore prefs = PrefsRegistry.getInstance2(app).prefs;
        // The check stores the file size and an update type of 1 in the user-info prefs.
        assertEquals(apk.length, prefs.getInt(UserInfoKey.appsize));
        assertEquals(1, prefs.getInt(UserInfoKey.softwareupdatetype));

        // Accepting starts the downloader with the file's URL.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(UpdateDownloaderActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").endsWith("/ups/EasyFinder.apk"));
    }

    @Test
    public void typeTenReplyOpensItsLinkAndSkippingAnInstallIsRecorded() throws Exception {
        serveNewer();
        // The link is the apk's address on the current update URL. Writing the link file makes
        // accepting open that link instead of starting the downloader.
        String link = ServerConfig.upsServletUrl + "/EasyFinder.apk";
        Files.write(new File(served.getParentFile(), "link").toPath(), link.getBytes());
        UpdateDialog d = Robolectric.buildActivity(UpdateDialog.class, MainMenu.pick(5)).setup().get();
        waitFor(() -> latestMessage().contains(CommonUtils.formatSize(apk.length)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link, browser.getDataString());
        assertTrue(d.isFinishing());
        PrefStore prefs = PrefsRegistry.getInstance2(app).prefs;
        // Opening the link leaves the update type at 0; cancelling the install prompt afterwards
        // sets it to 1.
        assertEquals(0, prefs.getInt(UserInfoKey.softwareupdatetype));

        // Same signer as the one given to the installed package.
        UpdateDownloaderActivity a = downloaded("0a0b");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancel).performClick();
        assertEquals(1, prefs.getInt(UserInfoKey.softwareupdatetype));
        assertTrue(a.isFinishing());
    }

    @Test
    public void checkSaysUpToDateWhenNothingNewer() throws Exception {
        Robolectric.buildActivity(UpdateDialog.class).setup();
        // Without serveNewer there is no newer file, and the check reports the installed version
        // as current.
        waitFor(() -> latestMessage().equals(app.getString(R.string.app_version_is_uptodate)));
    }

    @Test
    public void checkShowsNetworkErrorWithoutServer() throws Exception {
        // With the server stopped before the check, the connection failure shows as a toast.
        StubServer.stop();
        Robolectric.buildActivity(UpdateDialog.class).setup();
        waitFor(() -> app.getString(R.string.text_network_conn_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void downloadResumesThePartialFileAndItsNotificationOpensTheInstallPrompt() throws Exception {
        serveNewer();
        // The downloader's target path. The .seg file gets half the bytes and .info the full
        // length as a long, laid out as an unfinished earlier download.
        String target = app.getFilesDir() + "/updateapk.apk";
        Files.write(new File(target + ".seg").toPath(), Arrays.copyOf(apk, apk.length / 2));
        DataOutputStream info = new DataOutputStream(new FileOutputStream(target + ".info"));
        info.writeLong(apk.length);
        info.close();
        Intent start = new Intent(app, UpdateDownloaderActivity.class)
                .putExtra("url", ServerConfig.upsServletUrl + "/EasyFinder.apk");
        Robolectric.buildActivity(UpdateDownloaderActivity.class, start).setup();

        // The downloader clears its static field when done; the finished file must then equal the
        // served bytes exactly.
        waitFor(() -> UpdateDownloaderActivity.downloader == null);
        assertArrayEquals(apk, Files.readAllBytes(new File(target).toPath()));
        // Each entry under /proc/self/fd is an open descriptor; none may still resolve to the
        // downloaded file.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse("left open", fd.getCanonicalPath().contains("updateapk.apk"));
        }
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Completion shows a prompt titled download_finished.
        assertEquals(app.getString(R.string.download_finished), shadowOf(prompt).getTitle().toString());

        // tapped while another screen is on top, the notification opens Main, which hands on to the prompt
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's PendingIntent holds the intent it would send. Main started with it
        // must hand on to the downloader, whose new prompt is a different dialog instance.
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        Intent next = shadowOf(Robolectric.buildActivity(MainActivity.class, tap).setup().get()).getNextStartedActivity();
        assertEquals(UpdateDownloaderActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(UpdateDownloaderActivity.class, next).setup();
        assertNotSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.download_finished),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** Puts the downloaded file in place, signed (as the package manager reports it) by signer. */
    private UpdateDownloaderActivity downloaded(String signer) throws Exception {
        // The installed package is given signature 0a0b, so the archive matches only when signer
        // is 0a0b. Building the downloader with no url then leaves the test at its install prompt.
        File target = new File(app.getFilesDir(), "updateapk.apk");
        Files.write(target.toPath(), apk);
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[] {new Signature(signer)};
        shadowOf(pm).setPackageArchiveInfo(target.getPath(), archive);
        return Robolectric.buildActivity(UpdateDownloaderActivity.class).setup().get();
    }

    @Test
    public void installHandsTheFileToTheInstaller() throws Exception {
        // With the signers matching, install opens the package installer on the file and closes
        // the screen.
        UpdateDownloaderActivity a = downloaded("0a0b");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.installSoftware).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new File(app.getFilesDir(), "updateapk.apk").getPath(), install.getData().getPath());
        assertTrue(a.isFinishing());
    }

    @Test
    public void installRefusesAnotherSigner() throws Exception {
        // A different signer makes install delete the file and toast install_failed.
        downloaded("0c0d");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.installSoftware).performClick();
        assertFalse(new File(app.getFilesDir(), "updateapk.apk").exists());
        assertEquals(app.getString(R.string.install_failed), ShadowToast.getTextOfLatestToast());
    }

    /** A reply that gives no length still offers the update, its size unknown (0). */
    @Test
    public void replyWithoutLengthStillOffersTheUpdate() throws Exception {
        // The File element has no length attribute, so the prompt shows the formatted size of 0.
        answering("<Response><Command>6</Command><UpdateInfo necessary=\"12\"><Message>\n</Message>"
                + "<File type=\"9\" name=\"EasyFinder.apk\" src=\"http://127.0.0.1/ups/EasyFinder.apk\"/></UpdateInfo></Response>");
        Robolectric.buildActivity(UpdateDialog.class).setup();
        String expected = app.getString(R.string.update_new_version, CommonUtils.formatSize(0));
        waitFor(() -> latestMessage().equals(expected));
    }

    /** With no app for a type-10 link, Open hands it to the system's chooser instead of failing again. */
    @Test
    public void linkNoAppOpensGoesToTheChooser() throws Exception {
        serveNewer();
        // A link on a host the test registers no activity for.
        String link = "http://updates.example.org/200217.html";
        Files.write(new File(served.getParentFile(), "link").toPath(), link.getBytes());
        UpdateDialog d = Robolectric.buildActivity(UpdateDialog.class).setup().get();
        waitFor(() -> latestMessage().contains(CommonUtils.formatSize(apk.length)));
        // With activity checking on, starting an intent nothing resolves throws
        // ActivityNotFoundException; the chooser is registered so the ACTION_CHOOSER intent can
        // resolve while the plain view intent cannot.
        shadowOf(app).checkActivities(true);
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter choose = new IntentFilter(Intent.ACTION_CHOOSER);
        choose.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooser, choose);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, next.getAction());
        // The chooser wraps the original view intent as EXTRA_INTENT, which still carries the
        // link.
        assertEquals(link, ((Intent) next.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        assertTrue(d.isFinishing());
    }

    /** A check reply that names no file to fetch is reported, not taken for a failure. */
    @Test
    public void replyWithoutAFileIsReported() throws Exception {
        // The reply has an UpdateInfo with no File element and a NextConnectTime of 60.
        answering("<Response><Command>6</Command><UpdateInfo necessary=\"0\"/><NextConnectTime>60</NextConnectTime></Response>");
        ContentValues values = new ContentValues();
        // A single status callback fires, and NextConnectTime is copied into the caller's values.
        assertEquals("[status 7890]", check(true, values).toString());
        assertEquals("60", values.getAsString("NextConnectTime"));
    }

    /** A prompt the parser hands over in pieces, around an entity, arrives whole. */
    @Test
    public void promptAroundAnEntityArrivesWhole() throws Exception {
        answering("<Response><Command>6</Command><UpdateInfo necessary=\"12\"><Message>Faster maps &amp; fixes</Message>"
                + "<File type=\"9\" length=\"10\" name=\"EasyFinder.apk\" src=\"http://127.0.0.1/ups/EasyFinder.apk\"/>"
                + "</UpdateInfo></Response>");
        // &amp; is decoded to & and the text on both sides joined into one prompt.
        assertEquals("[prompt Faster maps & fixes]", check(false, new ContentValues()).toString());
    }

    /** Run in background closes the screen: the finished download goes to its notification, no prompt. */
    @Test
    public void runInBackgroundLeavesTheFinishedDownloadToItsNotification() throws Exception {
        CountDownLatch tapped = new CountDownLatch(1);
        // The handler blocks on the latch, so the download cannot finish before run-in-background
        // is pressed.
        String url = serving(ex -> {
            try {
                tapped.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ex.sendResponseHeaders(200, apk.length);
            ex.getResponseBody().write(apk);
            ex.close();
        }) + "/EasyFinder.apk";
        Intent start = new Intent(app, UpdateDownloaderActivity.class).putExtra("url", url);
        UpdateDownloaderActivity a = Robolectric.buildActivity(UpdateDownloaderActivity.class, start).setup().get();
        AlertDialog downloading = ShadowAlertDialog.getLatestAlertDialog();
        downloading.findViewById(R.id.run_in_background).performClick();
        assertTrue(a.isFinishing());
        // Released only after the screen is already finishing.
        tapped.countDown();
        waitFor(() -> UpdateDownloaderActivity.downloader == null);
        assertArrayEquals(apk, Files.readAllBytes(new File(app.getFilesDir(), "updateapk.apk").toPath()));
        // No new dialog appears when the download completes: the latest is still the downloading
        // one, and the notification's ticker reports success.
        assertSame(downloading, ShadowAlertDialog.getLatestAlertDialog());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.download_app_successfully),
                shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
    }
}
