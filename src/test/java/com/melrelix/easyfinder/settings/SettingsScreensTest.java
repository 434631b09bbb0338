/*
 * Opens the settings, about, uninstall and error-report screens and several main-menu entries
 * under Robolectric. Most screens are reached through MainMenu.pick, so each starts with the
 * intent Main's menu produces. Each test first arranges preferences, device-policy state or files,
 * then clicks views. It then checks the started activities, services and broadcasts and the stored
 * switches. The shared application object is read through its Robolectric shadow to see those
 * starts, services and broadcasts.
 */
package com.melrelix.easyfinder.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.core.AccountKey;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.SwitchKey;
import com.melrelix.easyfinder.setting.ReportNumberDialog;
import com.melrelix.easyfinder.smart.AdminReceiver;
import com.melrelix.easyfinder.smart.SmartSettings;
import com.melrelix.easyfinder.ui.AboutActivity;
import com.melrelix.easyfinder.ui.ErrorReportActivity;
import com.melrelix.easyfinder.ui.LicenseActivity;
import com.melrelix.easyfinder.ui.SettingActivity;
import com.melrelix.easyfinder.ui.UninstallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads a TextView's text as a String; the id must name a TextView or the cast fails.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowsAccountAndLockAndStoresSwitches() {
        // The nick name and account type are set beside the user name; the label is expected to
        // show the nick name.
        PrefsRegistry.getInstance2(app).accountPrefs.setString(AccountKey.USERNAME, "bob@example.com");
        PrefsRegistry.getInstance2(app).accountPrefs.setInt(AccountKey.ACCOUNT_TYPE, 2);
        PrefsRegistry.getInstance2(app).accountPrefs.setString(AccountKey.NICK_NAME, "bob");
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Medium complexity is the state the screen-lock label is expected to render as the PIN
        // text.
        shadowOf(dpm).setPasswordComplexity(DevicePolicyManager.PASSWORD_COMPLEXITY_MEDIUM);

        // Menu entry 0 starts the settings screen, so it gets the same intent as when opened from
        // Main.
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class, MainMenu.pick(0)).setup();
        SettingActivity a = c.get();
        assertEquals("Account: bob", text(a, R.id.account_user));
        assertEquals(a.getString(R.string.setting_screen_lock_pin), text(a, R.id.screen_lock));

        a.findViewById(R.id.setting_screen_lock).performClick();
        assertFalse(SmartSettings.isLogoShown(app));
        // The SIM alert needs a report number first: its dialog opens and nothing is stored.
        a.findViewById(R.id.setting_layout_sim).performClick();
        Intent number = shadowOf(a).getNextStartedActivity();
        assertEquals(ReportNumberDialog.class.getName(), number.getComponent().getClassName());
        assertEquals(1, number.getIntExtra("type", 0));
        assertFalse(SmartSettings.isSimChangeEnabled(app));
        // The screen-lock row hands off to the system's set-new-password screen.
        a.findViewById(R.id.layout_screen_lock).performClick();
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, shadowOf(a).getNextStartedActivity().getAction());

        // Cleared first so the service read afterwards is the one started while the screen pauses,
        // stops and is destroyed, not one from setup.
        shadowOf(app).clearStartedServices();
        c.pause().stop().destroy();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(22, service.getIntExtra("command", 0));
    }

    @Test
    public void aboutShowsVersionAndOpensLicence() {
        // Menu entry 6 opens About, whose text carries the version name.
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class, MainMenu.pick(6)).setup().get();
        assertTrue(text(a, R.id.tv_about).contains("1.2.20.36"));
        a.findViewById(R.id.tv_licence).performClick();
        Intent licence = shadowOf(a).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), licence.getComponent().getClassName());
        LicenseActivity l = Robolectric.buildActivity(LicenseActivity.class, licence).setup().get();
        assertEquals(a.getString(R.string.license_text), text(l, R.id.tv_license));

        // Rate opens this package's store page through a market: URI.
        a.findViewById(R.id.btn_rate_app).performClick();
        assertEquals("market://details?id=" + a.getPackageName(),
                shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void uninstallRemovesAdminAndAsksToDelete() {
        ComponentName admin = new ComponentName(app, AdminReceiver.class);
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The admin is made active and the smart finder switch turned on beforehand, so the test
        // can see both turned off.
        shadowOf(dpm).setActiveAdmin(admin);
        PrefsRegistry.getInstance2(app).smartPrefs.setBoolean(SwitchKey.smartFinderSwitch, true);

        UninstallActivity a = Robolectric.buildActivity(UninstallActivity.class, MainMenu.pick(7)).setup().get();
        a.findViewById(R.id.btn_uninstall).performClick();
        // The click must send the uninstall broadcast at once; the other effects are checked after
        // time passes.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.nq.action.UNINSTALL".equals(i.getAction())));
        // Advancing the main looper three seconds lets any work the click scheduled within that
        // time run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertFalse(dpm.isAdminActive(admin));
        assertFalse(SmartSettings.isSmartFinderEnabled(app));
        Intent delete = shadowOf(a).getNextStartedActivity();
        // Other starts may come before the delete request, so entries are popped until an
        // ACTION_DELETE one appears or the queue runs out and gives null.
        while (delete != null && !Intent.ACTION_DELETE.equals(delete.getAction())) {
            delete = shadowOf(a).getNextStartedActivity();
        }
        assertNotNull(delete);
        assertEquals("package:" + a.getPackageName(), delete.getDataString());
    }

    @Test
    public void mainMenuOpensTheBuyPageSharesAndSendsFeedbackWithTheLog() throws Exception {
        // Menu entries 2, 3 and 4 open the buy page, a share sheet carrying the store link, and a
        // feedback mail; each pick builds its own MainActivity.
        assertTrue(MainMenu.pick(2).getDataString().contains("buy_al.jsp?"));
        Intent share = MainMenu.pick(3);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + app.getPackageName()));

        // The log file is created before feedback is picked, since the mail is expected to attach
        // it as its stream.
        File log = new File(Environment.getExternalStorageDirectory(), "NqEasyFinder/errorLog.txt");
        log.getParentFile().mkdirs();
        log.createNewFile();
        Intent feedback = MainMenu.pick(4);
        assertEquals("message/rfc822", feedback.getType());
        assertEquals(Uri.fromFile(log), feedback.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void errorReportMailsTheFile() throws Exception {
        // The log is written into app storage and its path passed as file_path; the activity's
        // dialog OK then mails it as an attachment and finishes.
        File log = new File(app.getFilesDir(), "errorLog.txt");
        FileWriter w = new FileWriter(log);
        w.write("trace");
        w.close();
        Intent start = new Intent(app, ErrorReportActivity.class).putExtra("file_path", log.getPath());
        ErrorReportActivity a = Robolectric.buildActivity(ErrorReportActivity.class, start).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();

        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(Uri.fromFile(log), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(a.isFinishing());
    }

    /** Where the platform refuses world-writable preferences (target N on), the screen opens and keeps its id. */
    @Test
    public void errorReportOpensWhereWorldWritablePreferencesAreRefused() {
        // The target is raised before the activity is built, so its setup runs under it.
        app.getApplicationInfo().targetSdkVersion = android.os.Build.VERSION_CODES.N;
        Robolectric.buildActivity(ErrorReportActivity.class).setup();
        assertEquals(android.os.Process.myPid(), ErrorReportActivity.getErrorReportId(app));
    }
}
