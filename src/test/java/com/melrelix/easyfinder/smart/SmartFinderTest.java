/*
 * Robolectric tests drive the Smart Finder screens through their views: the feature screen opened
 * from the main screen, the trigger-count dialog, the sign-in tip, the two-step enabling screen,
 * the location map with and without Play Services, and the admin receiver's reaction to unlock
 * attempts. Each test builds activities, clicks views by id, then checks the started intents, the
 * latest dialog, the device policy state and the values read back through SmartSettings. The
 * helpers pop intents off the application shadow's started-activity queue in order, so each
 * nextStarted call must match the screen that was started next.
 */
package com.melrelix.easyfinder.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.gms.maps.SupportMapFragment;
import com.melrelix.android.AccountHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.account.ui.SignInChoiceActivity;
import com.melrelix.easyfinder.location.LocationUtils;
import com.melrelix.easyfinder.log.LogStore;
import com.melrelix.easyfinder.service.MainService;
import com.melrelix.easyfinder.setting.InvalidDialog;
import com.melrelix.easyfinder.setting.ReportEmailDialog;
import com.melrelix.easyfinder.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * Issue 5: the Smart Finder screen, its two enabling steps, the map and the failed-unlock count.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartFinderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    /**
     * The admin component the tests mark active through the policy shadow, and compare with the
     * extra of the add-admin intent.
     */
    private final ComponentName admin = new ComponentName(context, AdminReceiver.class);

    /**
     * The application shadow records every activity and service started in the test, which is
     * where the assertions read their intents.
     */
    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Pops the oldest unread started-activity intent and asserts its class; if nothing was
     * started, the intent is null and getComponent throws. The intent is returned so a caller can
     * build the started activity from it or read its extras.
     */
    private static Intent nextStarted(Class<?> cls) {
        Intent intent = app().getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Puts the device in the enabled-feature state: the admin is active and a medium password
     * complexity is set. The enabling test reaches the same two conditions one step at a time.
     */
    private void adminAndLock() {
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(dpm).setPasswordComplexity(DevicePolicyManager.PASSWORD_COMPLEXITY_MEDIUM);
    }

    /** Presses the save button of the latest dialog with the given text in its email field. */
    private static void saveEmail(String email) {
        // The latest dialog is the one the preceding click opened, so the click must come before
        // this call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_email)).setText(email);
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void smartFinderScreenFromMainSetsFeaturesAndSwitchesOff() {
        adminAndLock();
        SmartSettings.setSmartFinderEnabled(context, true);
        // Clicking the Smart Finder tile starts SmartFinderActivity, and that intent is then used
        // to build the screen.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.layout_smart_finder).performClick();
        SmartFinderActivity screen = Robolectric.buildActivity(SmartFinderActivity.class, nextStarted(SmartFinderActivity.class)).setup().get();
        // With the feature enabled the locate button is enabled; the last assertion of this test
        // checks the opposite after switching off.
        assertTrue(screen.locateButton.isEnabled());

        // Locate without an email asks for one; a bad address is refused, a good one turns on
        // locate and snapshot.
        screen.findViewById(R.id.layout_locate).performClick();
        // An invalid address leaves the same dialog showing, so the second saveEmail below writes
        // into that dialog again.
        saveEmail("not-an-email");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        saveEmail("owner@example.com");
        assertEquals("owner@example.com", AccountHelper.getEmail(context));
        assertTrue(SmartSettings.isLocateEnabled(context));
        assertTrue(SmartSettings.isSnapshotEnabled(context));

        // Backup without an account asks to sign in and leaves the box off.
        screen.findViewById(R.id.layout_backup_contacts).performClick();
        assertFalse(SmartSettings.isBackupEnabled(context));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The trigger count is set in its own dialog.
        screen.findViewById(R.id.trigger_condition).performClick();
        // The dialog is its own activity, built from the intent the trigger-condition click
        // started; one down press and OK save 3.
        TriggerConditionDialog trigger = Robolectric.buildActivity(TriggerConditionDialog.class, nextStarted(TriggerConditionDialog.class)).setup().get();
        trigger.findViewById(R.id.down_button).performClick();
        trigger.findViewById(R.id.ok_button).performClick();
        assertEquals(3, SmartSettings.getTriggerTimes(context));

        // Switching off asks first; OK turns the feature off and removes the device admin.
        screen.findViewById(R.id.smart_finder_button).performClick();
        // The switch click only opens a confirmation; the feature stays on until its OK button is
        // pressed.
        assertTrue(SmartSettings.isSmartFinderEnabled(context));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertFalse(SmartSettings.isSmartFinderEnabled(context));
        assertFalse(dpm.isAdminActive(admin));
        assertFalse(screen.locateButton.isEnabled());
    }

    @Test
    public void triggerCountWrapsAroundAtBothEnds() {
        // The saved count wraps within 1 to 9: from 9 the down button saves 1, and from that saved
        // 1 a freshly built dialog's up button saves 9.
        SmartSettings.setTriggerTimes(context, 9);
        TriggerConditionDialog trigger = Robolectric.buildActivity(TriggerConditionDialog.class).setup().get();
        trigger.findViewById(R.id.down_button).performClick();
        trigger.findViewById(R.id.ok_button).performClick();
        assertEquals(1, SmartSettings.getTriggerTimes(context));

        trigger = Robolectric.buildActivity(TriggerConditionDialog.class).setup().get();
        trigger.findViewById(R.id.up_button).performClick();
        trigger.findViewById(R.id.ok_button).performClick();
        assertEquals(9, SmartSettings.getTriggerTimes(context));
    }

    @Test
    public void loginTipPassesItsEntryPointToSignIn() {
        // Type 2 given to the tip must come out as FromActivity 4 on the sign-in intent; the map
        // test shows another entry point using type 1.
        Intent start = new Intent(context, TipLoginDialog.class).putExtra("type", 2);
        TipLoginDialog tip = Robolectric.buildActivity(TipLoginDialog.class, start).setup().get();
        tip.findViewById(R.id.sms_button_ok).performClick();
        assertEquals(4, nextStarted(SignInChoiceActivity.class).getIntExtra("FromActivity", 0));
        assertTrue(tip.isFinishing());
    }

    @Test
    public void enablingNeedsDeviceAdminThenScreenLockThenOpensTheMap() {
        AccountHelper.setEmail(context, "owner@example.com");
        SmartFinderActivity screen = Robolectric.buildActivity(SmartFinderActivity.class).setup().get();
        // With an email saved but no admin active, switching on leaves the feature off and starts
        // EnableSmartFinderActivity instead.
        screen.findViewById(R.id.smart_finder_button).performClick();
        assertFalse(SmartSettings.isSmartFinderEnabled(context));
        EnableSmartFinderActivity activity = Robolectric.buildActivity(EnableSmartFinderActivity.class, nextStarted(EnableSmartFinderActivity.class)).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // Activation goes through the system add-admin screen started for a result; the intent
        // must name this test's admin component.
        activity.findViewById(R.id.btn_activate).performClick();
        Intent activate = shadow.getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, activate.getAction());
        assertEquals(admin, activate.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // The result alone does not enable anything, so the policy shadow is marked active before
        // the result is delivered. Afterwards the feature is still off and the screen stays open
        // for the lock step.
        shadowOf(dpm).setActiveAdmin(admin);
        shadow.receiveResult(activate, Activity.RESULT_OK, null);
        assertFalse(SmartSettings.isSmartFinderEnabled(context));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btn_set).performClick();
        Intent lock = shadow.getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, lock.getAction());
        // While the lock screen is open, the admin's password quality is raised to SOMETHING.
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_SOMETHING, dpm.getPasswordQuality(admin));
        // Low complexity and a secure keyguard are set before the result so the activity sees a
        // screen lock in place.
        shadowOf(dpm).setPasswordComplexity(DevicePolicyManager.PASSWORD_COMPLEXITY_LOW);
        shadowOf(context.getSystemService(android.app.KeyguardManager.class)).setIsKeyguardSecure(true);
        shadow.receiveResult(lock, Activity.RESULT_OK, null);

        // Once a lock exists the required quality is reset to UNSPECIFIED, the feature turns on
        // with locate and snapshot, the map opens and the enabling screen finishes.
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED, dpm.getPasswordQuality(admin));
        assertTrue(SmartSettings.isSmartFinderEnabled(context));
        assertTrue(SmartSettings.isLocateEnabled(context));
        assertTrue(SmartSettings.isSnapshotEnabled(context));
        nextStarted(SmartMapActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mapShowsTheSavedLocationOnTheWebMapWithoutPlayServices() {
        // From the location saved as 31.2, 121.5 the web map is asked for "q=31.2,121.5".
        LocationUtils.saveLocation(context, 31.2, 121.5, System.currentTimeMillis());
        SmartMapActivity map = Robolectric.buildActivity(SmartMapActivity.class).setup().get();
        // Idling the main looper runs the work the map screen posted during setup, so the URL is
        // loaded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) map.findViewById(R.id.smart_webview);
        assertEquals("http://maps.google.com/maps?q=31.2,121.5", shadowOf(web).getLastLoadedUrl());
        assertTrue(SmartSettings.isSmartMapRunning(context));
        // The snapshot the map screen takes is shown.
        assertEquals(android.view.View.VISIBLE, map.photoImage.getVisibility());

        // Without an email the map offers the email dialog.
        map.findViewById(R.id.set_email).performClick();
        // The email dialog is an activity, so it shows up as a started intent rather than as a
        // ShadowDialog.
        nextStarted(ReportEmailDialog.class);

        // Complete turns on locate and snapshot once an email is known and asks to sign in.
        AccountHelper.setEmail(context, "owner@example.com");
        // With an email saved, Complete turns locate on, opens the sign-in tip with type 1 and
        // finishes the map.
        map.findViewById(R.id.complete_button).performClick();
        assertTrue(SmartSettings.isLocateEnabled(context));
        assertEquals(1, nextStarted(TipLoginDialog.class).getIntExtra("type", 0));
        assertTrue(map.isFinishing());
    }

    @Test
    public void mapCentresOnTheSavedLocationWithPlayServices() {
        // Installing a package named like Play Services sends the map screen down the map-fragment
        // path: the camera centres on the saved latitude and the web view never loads a URL.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(context.getPackageManager()).installPackage(gms);
        LocationUtils.saveLocation(context, 31.2, 121.5, System.currentTimeMillis());
        SmartMapActivity map = Robolectric.buildActivity(SmartMapActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.google_map);
        assertEquals(31.2, fragment.getMap().getCameraPosition().target.latitude, 1e-9);
        assertNull(shadowOf((WebView) map.findViewById(R.id.smart_webview)).getLastLoadedUrl());
    }

    @Test
    public void failedUnlocksStartTheAntiLostRunAtTheTriggerCount() {
        adminAndLock();
        SmartSettings.setSmartFinderEnabled(context, true);
        SmartSettings.setTriggerTimes(context, 3);
        AdminReceiver receiver = new AdminReceiver();
        // Clearing removes services started during setup, so the null check below sees only what
        // the failed attempts start.
        app().clearStartedServices();
        receiver.onPasswordFailed(context, new Intent());
        receiver.onPasswordFailed(context, new Intent());
        // Two failures are below the count of 3 and start nothing; the third starts MainService
        // with command 24 and writes one log entry.
        assertNull(app().getNextStartedService());
        receiver.onPasswordFailed(context, new Intent());
        Intent run = app().getNextStartedService();
        assertEquals(MainService.class.getName(), run.getComponent().getClassName());
        assertEquals(24, run.getIntExtra("command", 0));
        assertEquals(1, LogStore.loadLogs(context).size());

        // At seven failures a member with wipe on gets the wipe command with the count.
        SmartSettings.setWipeEnabled(context, true);
        for (int i = 4; i <= 7; i++) {
            receiver.onPasswordFailed(context, new Intent());
        }
        Intent wipe = null;
        for (Intent started; (started = app().getNextStartedService()) != null; ) {
            if (started.getIntExtra("command", 0) == 26) {
                wipe = started;
            }
        }
        assertEquals(7, wipe.getIntExtra("UnlockFailTimes", 0));

        // The right password ends the run.
        receiver.onPasswordSucceeded(context, new Intent());
        // A successful unlock starts command 25 on the service.
        assertEquals(25, app().getNextStartedService().getIntExtra("command", 0));

        // Disabling the admin turns the feature off and tells the user.
        receiver.onDisabled(context, new Intent());
        assertFalse(SmartSettings.isSmartFinderEnabled(context));
        assertEquals(1, nextStarted(InvalidDialog.class).getIntExtra("type", 0));
    }
}
