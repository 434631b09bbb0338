package com.melrelix.easyfinder.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.appupdate.UpdateDialog;
import com.melrelix.easyfinder.appupdate.UpdateDownloaderActivity;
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

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = XmlParseShadow.class)
public class UpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File served;
    private byte[] apk;

    @Before
    public void setUp() throws Exception {
        File dir = Files.createTempDirectory("updates").toFile();
        System.setProperty("easyfinder.updates", dir.getPath());
        // The app's own resource package, as built, stands for the new version's file.
        apk = Files.readAllBytes(new File("target/resources.ap_").toPath());
        served = new File(dir, "EasyFinder.apk");
        ServerConfig.pointAt(StubServer.start(0));
        UpdateDownloaderActivity.downloader = null;
        UpdateDownloaderActivity.targetFileName = null;
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private void serveNewer() throws Exception {
        Files.write(served.toPath(), apk);
        Files.write(new File(served.getParentFile(), "version").toPath(), "200217".getBytes());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String latestMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || shadowOf(d).getMessage() == null ? "" : shadowOf(d).getMessage().toString();
    }

    @Test
    public void checkPromptsWithSizeAndOpensDownload() throws Exception {
        serveNewer();
        UpdateDialog d = Robolectric.buildActivity(UpdateDialog.class, MainMenu.pick(5)).setup().get();
        String expected = app.getString(R.string.update_new_version, CommonUtils.formatSize(apk.length));
        waitFor(() -> latestMessage().equals(expected));
        PrefStore prefs = PrefsRegistry.getInstance2(app).prefs;
        assertEquals(apk.length, prefs.getInt(UserInfoKey.appsize));
        assertEquals(1, prefs.getInt(UserInfoKey.softwareupdatetype));

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(UpdateDownloaderActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").endsWith("/ups/EasyFinder.apk"));
    }

    @Test
    public void typeTenReplyOpensItsLinkAndSkippingAnInstallIsRecorded() throws Exception {
        serveNewer();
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
        assertEquals(0, prefs.getInt(UserInfoKey.softwareupdatetype));

        UpdateDownloaderActivity a = downloaded("0a0b");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancel).performClick();
        assertEquals(1, prefs.getInt(UserInfoKey.softwareupdatetype));
        assertTrue(a.isFinishing());
    }

    @Test
    public void checkSaysUpToDateWhenNothingNewer() throws Exception {
        Robolectric.buildActivity(UpdateDialog.class).setup();
        waitFor(() -> latestMessage().equals(app.getString(R.string.app_version_is_uptodate)));
    }

    @Test
    public void checkShowsNetworkErrorWithoutServer() throws Exception {
        StubServer.stop();
        Robolectric.buildActivity(UpdateDialog.class).setup();
        waitFor(() -> app.getString(R.string.text_network_conn_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void downloadResumesThePartialFileAndItsNotificationOpensTheInstallPrompt() throws Exception {
        serveNewer();
        String target = app.getFilesDir() + "/updateapk.apk";
        Files.write(new File(target + ".seg").toPath(), Arrays.copyOf(apk, apk.length / 2));
        DataOutputStream info = new DataOutputStream(new FileOutputStream(target + ".info"));
        info.writeLong(apk.length);
        info.close();
        Intent start = new Intent(app, UpdateDownloaderActivity.class)
                .putExtra("url", ServerConfig.upsServletUrl + "/EasyFinder.apk");
        Robolectric.buildActivity(UpdateDownloaderActivity.class, start).setup();

        waitFor(() -> UpdateDownloaderActivity.downloader == null);
        assertArrayEquals(apk, Files.readAllBytes(new File(target).toPath()));
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse("left open", fd.getCanonicalPath().contains("updateapk.apk"));
        }
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.download_finished), shadowOf(prompt).getTitle().toString());

        // tapped while another screen is on top, the notification opens Main, which hands on to the prompt
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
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
        downloaded("0c0d");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.installSoftware).performClick();
        assertFalse(new File(app.getFilesDir(), "updateapk.apk").exists());
        assertEquals(app.getString(R.string.install_failed), ShadowToast.getTextOfLatestToast());
    }
}
