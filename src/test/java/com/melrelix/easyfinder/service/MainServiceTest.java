/*
 * Robolectric tests of the background service and the receivers that feed it: boot, device-admin
 * password failures, incoming SMS commands, battery, network changes and the install referrer.
 * Most tests seed state through PrefsRegistry, SmartSettings or the platform shadows. They then
 * start MainService through a ServiceController, with an intent from createIntent or one that a
 * receiver queued. They check the side effects: LogStore entries, sent SMS, mails written to a
 * temp folder, the lock overlay window, alarms, media players and notifications. Work that crosses
 * threads is waited for with await from the payment tests, or by idling the main looper in loops
 * with short sleeps. Tests that need the network start a stub server and stop it themselves,
 * several in finally blocks.
 */
package com.melrelix.easyfinder.service;

import static com.melrelix.easyfinder.payment.PaymentFlowTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.inputmethodservice.KeyboardView;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.melrelix.android.AccountHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.appupdate.UpdateScheduler;
import com.melrelix.easyfinder.backup.contact.FakeContactsProvider;
import com.melrelix.easyfinder.camera.CameraManager;
import com.melrelix.easyfinder.camera.PreviewOverlay;
import com.melrelix.easyfinder.common.DialogActivity;
import com.melrelix.easyfinder.common.ServerConfig;
import com.melrelix.easyfinder.core.AccountKey;
import com.melrelix.easyfinder.core.ContactsKey;
import com.melrelix.easyfinder.crypto.PasswordDigest;
import com.melrelix.easyfinder.core.InstallKey;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.SettingKey;
import com.melrelix.easyfinder.core.UserInfoKey;
import com.melrelix.easyfinder.location.LocationUtils;
import com.melrelix.easyfinder.lock.LockOverlay;
import com.melrelix.easyfinder.log.LogItem;
import com.melrelix.easyfinder.log.LogStore;
import com.melrelix.easyfinder.setting.InvalidDialog;
import com.melrelix.easyfinder.smart.AdminReceiver;
import com.melrelix.easyfinder.smart.SmartSettings;

import dalvik.system.DexFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    /**
     * The anti-lost store that holds the lock flag, the lock PIN, the security number and the
     * stored SIM id, all read and written below.
     */
    private final PrefStore antilost = PrefsRegistry.getInstance(app).antilostPrefs;

    private Intent nextService(int command) {
        // Idling first lets receivers finish queuing their service starts.
        shadowOf(Looper.getMainLooper()).idle();
        // Every intent looked at is taken off the queue, so a later call never sees the ones
        // skipped here. Because getIntExtra falls back to 0, an intent with no command extra
        // matches command 0.
        for (Intent i = shadowApp.getNextStartedService(); i != null; i = shadowApp.getNextStartedService()) {
            if (MainService.class.getName().equals(i.getComponent().getClassName())
                    && i.getIntExtra("command", 0) == command) {
                return i;
            }
        }
        return null;
    }

    private void simulateLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current time; idling afterwards delivers it to listeners on
        // the main looper.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastSms(String to) {
        // Only the last SMS sent is read; the asserts require that one was sent and that it went
        // to the expected number.
        org.robolectric.shadows.ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertNotNull(sms);
        assertEquals(to, sms.getDestinationAddress());
        return sms.getText();
    }

    /** An incoming SMS as the radio hands it on: one SMS-DELIVER PDU in UCS-2. */
    private void receiveSms(String from, String body) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The third byte is the sender's digit count, not its byte count.
        pdu.write(new byte[] { 0, 4, (byte) from.length(), (byte) 0x81 });
        // The number is written as nibble-swapped pairs, so an odd count gets an F pad: "123"
        // becomes "123F" and is written as 0x21 then 0xF3.
        String digits = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < digits.length(); i += 2) {
            // The second digit goes first and the pair is parsed as one hex byte, e.g. the pair
            // "12" is written as 0x21.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        // UTF-16BE gives two bytes per character, the UCS-2 text the PDU declares.
        byte[] text = body.getBytes("UTF-16BE");
        // The last byte of this header is the text length in bytes, cast to one byte, so a body of
        // at most 127 characters fits.
        pdu.write(new byte[] { 0, 8, 0x62, 0x10, 0x21, 0x12, 0, 0, 0, (byte) text.length });
        pdu.write(text);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The platform's SMS parsing reads the PDUs from the pdus extra and uses the format extra
        // to choose the 3GPP decoder.
        intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
        intent.putExtra("format", "3gpp");
        intent.putExtra("android.telephony.extra.SUBSCRIPTION_INDEX", 1);
        app.sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The example command of a Find Phone instruction text ("... e.g. <b>lock#code#5678</b>"). */
    private String example(int instruction) {
        // Takes the bold command after "e.g." from the instruction string, so the test sends
        // exactly the text the app shows; a string without it fails the assertTrue.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("e\\.g\\. <b>([^<]+)</b>").matcher(app.getString(instruction));
        assertTrue(m.find());
        return m.group(1);
    }

    private static void frontCamera() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        // Camera 0 is registered as front-facing, so that is what the service finds when it
        // queries camera info.
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
    }

    private ServiceController<MainService> run(Intent intent) {
        // create, then onStartCommand with flags 0 and start id 1; later commands on the same
        // controller use ids 2 and 3.
        return Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
    }

    /** The network changes: the receiver starts the service again, and the app's threads get a second. */
    private void networkChange(ServiceController<MainService> service) throws InterruptedException {
        // The connectivity broadcast makes a receiver queue a service start, found as command 0
        // and delivered to the same service instance as start id 2.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        service.withIntent(nextService(0)).startCommand(0, 2);
        // 40 rounds of 25 ms give the app's background threads about a second to act on the
        // change.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void bootStartsTheServiceThatListensToTheScreenAndBattery() {
        // The boot receiver is expected to queue a service start that nextService finds under
        // command 0.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent start = nextService(0);
        assertNotNull(start);
        run(start);
        // The service registers these receivers at run time, so getReceiversForIntent only finds
        // them after run.
        assertFalse(shadowApp.getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
        assertFalse(shadowApp.getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
    }

    @Test
    public void threeFailedUnlocksRunTheSmartFinderUntilTheRightPassword() throws Exception {
        ServerConfig.pointAt(StubServer.start(0));
        // One contact is added, so the backup count in the log must later read "1".
        FakeContactsProvider.addContact(FakeContactsProvider.install(), "Ann Lee", "5551234");
        PrefsRegistry.getInstance(app).accountPrefs.setString(AccountKey.USERNAME, "ann@example.com");
        PrefsRegistry.getInstance(app).accountPrefs.setString(AccountKey.PASSWORD, "secret");
        SmartSettings.setSmartFinderEnabled(app, true);
        // With the trigger set to 3 failures, the first two failures queue nothing for command 24.
        SmartSettings.setTriggerTimes(app, 3);
        SmartSettings.setLocateEnabled(app, true);
        SmartSettings.setSnapshotEnabled(app, true);
        SmartSettings.setBackupEnabled(app, true);
        SmartSettings.setTrackingEnabled(app, true);
        frontCamera();
        AdminReceiver admin = new AdminReceiver();
        admin.onPasswordFailed(app, new Intent());
        admin.onPasswordFailed(app, new Intent());
        // nextService consumes what it skips, so after the third failure the queued command-24
        // intent is the only match.
        assertNull(nextService(24));
        admin.onPasswordFailed(app, new Intent());
        ServiceController<MainService> service = run(nextService(24));
        assertTrue(SmartSettings.isSmartFinderRunning(app));
        // The fix is what fills the log entry's latitude and longitude.
        simulateLocation(31.25, 121.5);

        List<LogItem> logs = LogStore.loadLogs(app);
        // The newest entry is the last in the list.
        LogItem item = logs.get(logs.size() - 1);
        assertNotNull(item.autoAntiLostStart);
        assertEquals("31.25", item.latitude);
        assertEquals("121.5", item.longitude);
        assertNotNull(item.snapShoot);
        // The snapshot path in the log must be the file CameraManager last wrote.
        assertEquals(CameraManager.lastPhotoPath, item.picturePath);
        assertTrue(item.picturePath.endsWith(".jpg"));
        assertNotNull(item.trackingStart);
        assertNull(item.trackingEnd);
        // A final copy of the index for the lambda; await keeps re-reading the logs until
        // contactsCount becomes "1", because the backup finishes on another thread after the entry
        // is written.
        final int last = logs.size() - 1;
        assertEquals("1", await(() -> ((LogItem) LogStore.loadLogs(app).get(last)).contactsCount));
        StubServer.stop();

        // Advancing ten seconds of looper time runs the delayed tasks, after which the preview
        // overlay must no longer show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(PreviewOverlay.getInstance(app).isShowing());

        // Command 25 on the same controller ends the run: the asserts expect the running flag off,
        // the failure count back at 0 and the tracking end logged.
        service.withIntent(MainService.createIntent(app, 25)).startCommand(0, 2);
        assertFalse(SmartSettings.isSmartFinderRunning(app));
        assertEquals(0, SmartSettings.getUnlockFailTimes(app));
        logs = LogStore.loadLogs(app);
        assertNotNull(logs.get(logs.size() - 1).trackingEnd);
    }

    /** Robolectric's camera hands over empty pictures; this one's pictures hold a few bytes. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Fixed bytes; the mail test looks for their Base64 form in the written mails.
         */
        static final byte[] PICTURE = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 };

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback is called, at once and with a null camera; the shutter and
            // raw callbacks are ignored.
            jpeg.onPictureTaken(PICTURE, null);
        }
    }

    @Test
    @Config(shadows = PictureCamera.class)
    public void antiLostRunMailsThePositionAndTheSnapshotToTheReportEmail() throws Exception {
        final File mails = Files.createTempDirectory("mails").toFile();
        final String picture = Base64.getEncoder().encodeToString(PictureCamera.PICTURE);
        // The test reads the written mails from the folder named in this property.
        System.setProperty("easyfinder.mails", mails.getPath());
        ServerConfig.pointAt(StubServer.start(0));
        // A preview an earlier test left open holds a camera of the plain shadow; none is left.
        ReflectionHelpers.setStaticField(PreviewOverlay.class, "instance", null);
        try {
            AccountHelper.setEmail(app, "owner@example.com");
            SmartSettings.setSmartFinderEnabled(app, true);
            SmartSettings.setLocateEnabled(app, true);
            SmartSettings.setSnapshotEnabled(app, true);
            frontCamera();
            run(MainService.createIntent(app, 24));
            simulateLocation(31.25, 121.5);
            // await polls until the mail text holds both the position and the encoded picture,
            // then hands back all the mails joined.
            String sent = await(() -> {
                String all = "";
                for (File mail : mails.listFiles()) {
                    all += new String(Files.readAllBytes(mail.toPath()), StandardCharsets.UTF_8);
                }
                return all.contains("Position: ") && all.contains(picture) ? all : null;
            });
            assertEquals(2, mails.list().length);
            // Counting by split: text with the To line twice splits into three parts, so the count
            // is 2. split drops trailing empty strings, so a To line at the very end would not be
            // counted.
            assertEquals(2, sent.split("To: owner@example.com\r\n").length - 1);
            assertTrue(sent.contains("Position: 31.25,121.5\r\n"));
            assertTrue(sent.contains("\r\n" + picture + "\r\n"));
        } finally {
            StubServer.stop();
            System.clearProperty("easyfinder.mails");
            // Cleared again so a later test does not pick up this test's overlay and its shadow
            // camera.
            ReflectionHelpers.setStaticField(PreviewOverlay.class, "instance", null);
        }
    }

    @Test
    public void smartMapsLocateLeavesThePositionWithTheGeolocationServer() throws Exception {
        ServerConfig.pointAt(StubServer.start(0));
        try {
            // A fix is saved first; the command-45 run must leave it with the stub geolocation
            // server.
            LocationUtils.saveLocation(app, 31.25, 121.5, System.currentTimeMillis());
            run(MainService.createIntent(app, 45));
            // await retries until the cell-tower lookup returns non-null; matching to 1e-9 shows
            // the answer is the saved position.
            Location found = await(() -> LocationUtils.locateByCellTower(app, ""));
            assertEquals(31.25, found.getLatitude(), 1e-9);
            assertEquals(121.5, found.getLongitude(), 1e-9);
        } finally {
            StubServer.stop();
        }
    }

    @Test
    public void joiningWifiBacksUpChangedContactsWhileTheSettingIsOn() throws Exception {
        ServerConfig.pointAt(StubServer.start(0));
        PrefsRegistry.getInstance(app).accountPrefs.setString(AccountKey.USERNAME, "ann@example.com");
        final PrefStore contacts = PrefsRegistry.getInstance(app).contactPrefs;
        // Backup on Wi-Fi is switched on before the service starts.
        contacts.setBoolean(ContactsKey.is_auto_backup_in_wifi, true);
        ServiceController<MainService> service = run(MainService.createIntent(app, 0));
        ContentResolver resolver = FakeContactsProvider.install();
        FakeContactsProvider.addContact(resolver, "Ann Lee", "5551234");
        // Idling lets the contacts observer run and set contactChanged.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(contacts.getBooleanOr(ContactsKey.contactChanged, false));
        // The Wi-Fi network info is set before the broadcast, so the service sees a connected
        // Wi-Fi network when it reacts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        networkChange(service);
        // The flag going false shows that the backup ran, and the stored count is then "1".
        assertEquals(Boolean.TRUE, await(() -> !contacts.getBooleanOr(ContactsKey.contactChanged, true)));
        assertEquals("1", contacts.getString(ContactsKey.contacts_network_num));

        // A second contact with the setting off: the flag must stay set and the count must stay at
        // "1" after the next change.
        FakeContactsProvider.addContact(resolver, "Bob", "5559876");
        contacts.setBoolean(ContactsKey.is_auto_backup_in_wifi, false);
        networkChange(service);
        assertTrue(contacts.getBooleanOr(ContactsKey.contactChanged, false));
        assertEquals("1", contacts.getString(ContactsKey.contacts_network_num));
        StubServer.stop();
    }

    @Test
    public void aNetworkChangeChecksForUpdatesOnceTheNextConnectTimeHasPassed() throws Exception {
        // Cleared first so that an update folder left by another test does not apply.
        System.clearProperty("easyfinder.updates");
        ServerConfig.pointAt(StubServer.start(0));
        PrefStore prefs = PrefsRegistry.getInstance(app).prefs;
        // The next check time is a minute ahead while the service starts, and only then moved into
        // the past.
        prefs.setLong(UserInfoKey.updatenextConnectTime, System.currentTimeMillis() + 60000);
        ServiceController<MainService> service = run(MainService.createIntent(app, 0));
        prefs.setLong(UserInfoKey.updatenextConnectTime, System.currentTimeMillis() - 1);
        networkChange(service);
        // the up-to-date reply puts the next check five days ahead
        final long due = System.currentTimeMillis() + 4 * 86400000L;
        long next = await(() -> UpdateScheduler.getNextConnectTime(app) > due ? UpdateScheduler.getNextConnectTime(app) : null);
        // A second change straight after must not check again, so the stored time is unchanged.
        networkChange(service);
        assertEquals(next, UpdateScheduler.getNextConnectTime(app));
        // a newer build with a link: the reply's title heads the check's notification
        File dir = Files.createTempDirectory("updates").toFile();
        System.setProperty("easyfinder.updates", dir.getPath());
        Files.write(new File(dir, "version").toPath(), "200217".getBytes());
        Files.write(new File(dir, "EasyFinder.apk").toPath(), new byte[16]);
        Files.write(new File(dir, "link").toPath(), "http://updates.example.org/200217.html".getBytes());
        // The check time is moved into the past again so this change checks at once.
        prefs.setLong(UserInfoKey.updatenextConnectTime, System.currentTimeMillis() - 1);
        networkChange(service);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // await waits for notification 7 to appear, then its ticker is compared.
        assertEquals("Build 200217 is out", await(() -> shadowOf(nm).getNotification(7)).tickerText.toString());
        System.clearProperty("easyfinder.updates");
        StubServer.stop();
    }

    @Test
    public void wipeCommandWipesThePhoneAndLogsIt() {
        run(MainService.createIntent(app, 26));
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The device-policy shadow counts wipe calls; exactly one must come from this command.
        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
        List<LogItem> logs = LogStore.loadLogs(app);
        assertNotNull(logs.get(logs.size() - 1).wipeData);
    }

    /** A new process (no lock handler yet) whose running task has the given top activity, or none. */
    private void newProcessWithTop(String top) {
        // A null handler is the state of a process that has not yet created the lock handler.
        LockOverlay.handler = null;
        setTop(top);
    }

    private void setTop(String top) {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
        if (top != null) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            // The package is the text before the last dot: "com.android.launcher.Launcher" gives
            // "com.android.launcher".
            task.topActivity = new ComponentName(top.substring(0, top.lastIndexOf('.')), top);
            tasks.add(task);
        }
        // With no top given, the list is empty, so a running-task query finds nothing.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    private ShadowWindowManagerImpl windows() {
        // Shadow.extract returns the window-manager shadow, which lists the views added as
        // windows.
        return Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
    }

    /** Runs the main looper until the lock window shows (or not, as asked); returns it. */
    private View lockWindow(boolean shown) throws InterruptedException {
        View lock = null;
        // Up to 200 rounds of 25 ms; the lock window is the view holding keyboard_view, and if
        // several match, the last one wins. After the last round the latest scan is returned even
        // if it never matched, so callers must assert on it.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            lock = null;
            for (View v : windows().getViews()) {
                if (v.findViewById(R.id.keyboard_view) != null) {
                    lock = v;
                }
            }
            if ((lock != null) == shown) {
                break;
            }
            Thread.sleep(25);
        }
        return lock;
    }

    private static KeyboardView.OnKeyboardActionListener keys(View lock) throws Exception {
        // getOnKeyboardActionListener is protected in KeyboardView, so it is reached through
        // reflection with setAccessible.
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        return (KeyboardView.OnKeyboardActionListener) listener.invoke(lock.findViewById(R.id.keyboard_view));
    }

    private static void enter(KeyboardView.OnKeyboardActionListener keys, String pin) {
        for (char c : pin.toCharArray()) {
            // Each character's code is sent as its key code, e.g. '5' as 53.
            keys.onKey(c, null);
        }
        // Key code -3 follows the digits; the tests rely on it to submit the PIN.
        keys.onKey(-3, null);
    }

    private Intent lockSms(String pin) {
        // The same extras the SMS path produces, so the lock can be started without building a
        // PDU.
        return MainService.createIntent(app, 27).putExtra("AntiLostCommand", MainService.CMD_LOCK)
                .putExtra("Sender", "5550001").putExtra("Content", pin);
    }

    @Test
    public void lockSmsWithTheRightCodeLocksThePhoneAndThePinUnlocksIt() throws Exception {
        // The account password is stored as its digest; the SMS code is compared against it.
        PrefsRegistry.getInstance(app).accountPrefs.setString(AccountKey.PASSWORD, PasswordDigest.encode("k7m2p9"));
        newProcessWithTop("com.android.launcher.Launcher");

        // This code differs from the password by one character, so no command is queued.
        receiveSms("5550001", "lock#k7m2p8#5678");
        assertNull(nextService(27));
        receiveSms("5550001", example(R.string.phone_lock_point_two));
        Intent command = nextService(27);
        assertEquals(MainService.CMD_LOCK, command.getIntExtra("AntiLostCommand", 0));
        run(command);
        assertTrue(antilost.getBooleanOr(SettingKey.is_locked, false));
        // The reply SMS must end with the PIN taken from the command.
        assertTrue(lastSms("5550001").endsWith("5678"));

        View lock = lockWindow(true);
        assertNotNull(lock);
        KeyboardView.OnKeyboardActionListener keys = keys(lock);
        // The lock is checked before each entry: the wrong PIN leaves the phone locked, and the
        // right one then unlocks it.
        for (String pin : new String[] { "1111", "5678" }) {
            assertTrue(antilost.getBooleanOr(SettingKey.is_locked, false));
            enter(keys, pin);
        }
        assertFalse(antilost.getBooleanOr(SettingKey.is_locked, true));
        // After unlocking, the window manager must no longer hold the lock view.
        assertFalse(windows().getViews().contains(lock));
    }

    @Test
    public void lockShowsWhileTheTopActivityIsUnknown() throws Exception {
        // No running task, so the top activity is unknown; the lock must still show.
        newProcessWithTop(null);
        run(lockSms("5678"));
        View lock = lockWindow(true);
        assertNotNull(lock);
        enter(keys(lock), "5678");
        assertFalse(antilost.getBooleanOr(SettingKey.is_locked, true));
    }

    /** Locks the phone, hides the top activity, does what is asked, then puts the dialer on top. */
    private void emergencyDialerTakesTheLockAway(java.util.function.Consumer<KeyboardView.OnKeyboardActionListener> action) throws Exception {
        newProcessWithTop("com.android.launcher.Launcher");
        run(lockSms("5678"));
        KeyboardView.OnKeyboardActionListener keys = keys(lockWindow(true));
        // Between locking and the dialer coming up, no top activity is known.
        setTop(null);
        action.accept(keys);
        shadowOf(Looper.getMainLooper()).idle();
        // The 1.5 s real-time sleep keeps the top unknown across some rounds of the app's
        // background watching before the dialer shows.
        Thread.sleep(1500);
        setTop("com.android.phone.EmergencyDialer");
        // Once the dialer is on top the lock window must go, yet the PIN still has to clear the
        // stored lock state afterwards.
        assertNull(lockWindow(false));
        assertFalse(LockOverlay.isEmergencyCallActive());
        enter(keys, "5678");
        assertFalse(antilost.getBooleanOr(SettingKey.is_locked, true));
    }

    @Test
    public void lockWatcherOutlivesAnUnknownTopActivity() throws Exception {
        // Message 100 is posted straight to the lock handler instead of a key press.
        emergencyDialerTakesTheLockAway(keys -> LockOverlay.getHandler().sendEmptyMessage(100));
    }

    /** The phone app's dex as the device has it, holding the emergency dialer. */
    @Implements(DexFile.class)
    public static class PhoneDexFile {
        @Implementation
        protected void __constructor__(File file) {
        }

        @Implementation
        protected Class<?> loadClass(String name, ClassLoader loader) {
            // Only the dialer's name loads; Object.class stands for any class, enough for a lookup
            // to succeed.
            return name.equals("com.android.phone.EmergencyDialer") ? Object.class : null;
        }

        @Implementation
        protected void close() {
        }
    }

    @Test
    @Config(shadows = PhoneDexFile.class)
    public void emergencyCallKeyWaitsOutAnUnknownTopActivity() throws Exception {
        PackageInfo phone = new PackageInfo();
        phone.packageName = "com.android.phone";
        phone.applicationInfo = new ApplicationInfo();
        phone.applicationInfo.packageName = phone.packageName;
        // A source path the DexFile shadow is built with; the shadow ignores it.
        phone.applicationInfo.sourceDir = "/system/priv-app/TeleService/TeleService.apk";
        shadowOf(app.getPackageManager()).installPackage(phone);
        // Here the action is key code 47 on the lock keyboard.
        emergencyDialerTakesTheLockAway(keys -> keys.onKey(47, null));
    }

    @Test
    public void unlockAfterARestartStopsTheDefenderAlarm() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // what the process that locked the phone left behind
        antilost.setBoolean(SettingKey.is_locked, true);
        antilost.setBoolean(SettingKey.defenderrunning, true);
        antilost.setString(SettingKey.nq_lock_password, "5678");
        // A repeating alarm for the lock-defender action, as the locking process would have left
        // it; after unlocking, no alarms may remain.
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, 2000, PendingIntent.getBroadcast(app, 0,
                new Intent("android.intent.action.antilostlockdefender"), PendingIntent.FLAG_UPDATE_CURRENT));
        newProcessWithTop("com.android.launcher.Launcher");
        // A plain start in the new process must bring the lock window back from the stored prefs
        // alone.
        run(MainService.createIntent(app, 0));
        enter(keys(lockWindow(true)), "5678");
        assertFalse(antilost.getBooleanOr(SettingKey.is_locked, true));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void locateMessageAndBackupSmsReplyToTheSender() throws Exception {
        PrefsRegistry.getInstance(app).accountPrefs.setString(AccountKey.PASSWORD, PasswordDigest.encode("k7m2p9"));
        receiveSms("5550003", "locate#k7m2p9");
        // Each SMS queues its own command-27 intent, which is handed to the same service as start
        // ids 1, 2 and 3.
        ServiceController<MainService> service = run(nextService(27));
        simulateLocation(31.25, 121.5);
        assertTrue(lastSms("5550003").contains("31.25,121.5"));

        receiveSms("5550003", "message#k7m2p9#Please call me");
        service.withIntent(nextService(27)).startCommand(0, 2);
        // The message command starts DialogActivity carrying the SMS text.
        Intent shown = shadowApp.getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("Please call me", shown.getStringExtra("dialogmessage"));

        receiveSms("5550003", "backup#k7m2p9");
        service.withIntent(nextService(27)).startCommand(0, 3);
        // No contacts exist in this test, so the backup reply ends with the no-contacts text.
        assertTrue(lastSms("5550003").endsWith(app.getString(R.string.text_antilost_none_contacts_reply)));
    }

    @Test
    public void passwordChangeWithoutASecureLockTurnsTheSmartFinderOff() {
        SmartSettings.setSmartFinderEnabled(app, true);
        // The asserts expect the smart finder switched off and InvalidDialog started.
        run(MainService.createIntent(app, 47));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SmartSettings.isSmartFinderEnabled(app));
        assertEquals(InvalidDialog.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alarmSmsAndTheAlarmTestRingAtFullVolumeUntilTheRightPassword() throws Exception {
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Every player reports a 1000 ms track, and the create listener collects the players so
        // the first can be inspected.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        PrefsRegistry.getInstance(app).accountPrefs.setString(AccountKey.PASSWORD, PasswordDigest.encode("k7m2p9"));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Silent first, so the test can show that the alarm sets the ringer back to normal and the
        // alarm stream to its maximum.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);

        receiveSms("5550001", example(R.string.phone_alarm_point_two));
        Intent command = nextService(27);
        assertEquals(MainService.CMD_ALARM, command.getIntExtra("AntiLostCommand", 0));
        ServiceController<MainService> service = run(command);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        assertTrue(players.get(0).isLooping());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        // Command 25 stops the ring: the player must end in the END state.
        service.withIntent(MainService.createIntent(app, 25)).startCommand(0, 2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void changedSimSendsTheAlertToTheSecurityNumber() {
        // Granted so the subscriber id can be read.
        shadowApp.grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // The stored SIM id differs from the one the telephony shadow reports, so the start must
        // send the alert and then store the new id.
        antilost.setEncryptedString(SettingKey.imsi, "460001111111111");
        antilost.setEncryptedString(SettingKey.securitynum, "5550002");
        antilost.setString(SettingKey.antilost_message_name, "My phone has a new SIM");
        SmartSettings.setSimChangeEnabled(app, true);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460002222222222");
        run(MainService.createIntent(app, 0));
        assertEquals("My phone has a new SIM", lastSms("5550002"));
        assertEquals("460002222222222", antilost.getEncryptedString(SettingKey.imsi));
    }

    @Test
    public void lowBatterySendsThePositionToTheSecurityNumber() {
        antilost.setEncryptedString(SettingKey.securitynum, "5550002");
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 10);
        // The receiver is called directly with level 10, not broadcast, and must queue command 29.
        new BatteryReceiver().onReceive(app, battery);
        run(nextService(29));
        simulateLocation(31.25, 121.5);
        assertTrue(lastSms("5550002").contains("31.25"));
    }

    @Test
    public void installReferrerIsStoredAndStartsTheAnalyticsService() {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
        // URL-encoded: %3D is '=' and %26 is '&', so the stored source is "shop".
        referrer.putExtra("referrer", "utm_source%3Dshop%26utm_medium%3Dbanner");
        app.sendBroadcast(referrer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("shop", PrefsRegistry.getInstance(app).imConfigPrefs.getString(InstallKey.referrerSource));
        Intent ga = shadowApp.getNextStartedService();
        assertEquals(GAService.class.getName(), ga.getComponent().getClassName());
        // GAService is taken through create, start and destroy so its whole lifecycle runs.
        Robolectric.buildService(GAService.class, ga).create().startCommand(0, 1).destroy();
    }

    @Test
    public void registrationOnLaunchStoresWhatTheServerGives() throws Exception {
        ServerConfig.pointAt(StubServer.start(0));
        try {
            Robolectric.buildService(RegService.class, RegService.createIntent(app, 11)).create().startCommand(0, 1);
            final PrefStore user = PrefsRegistry.getInstance(app).userPrefs;
            // await waits for the flag, because the reply is stored on another thread.
            assertEquals(Boolean.TRUE, await(() -> user.getBooleanOr(UserInfoKey.scene31HasRegister, false)));
        } finally {
            StubServer.stop();
        }
    }
}
