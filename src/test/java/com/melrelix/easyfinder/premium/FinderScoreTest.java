/*
 * Covers the finder-score screen, the SIM-change screens, the device-admin and screen-lock steps,
 * and the service-starting activity. Each test builds an activity, clicks views, and reads the
 * results back from stored preferences, the application shadow's started-activity queue and the
 * percentage text. The score counts up over main-looper time, so settle must run before a
 * percentage is read. The backup test sends server calls to a stub server and polls until the
 * upload result is stored.
 */
package com.melrelix.easyfinder.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.account.ui.SignInChoiceActivity;
import com.melrelix.easyfinder.account.ui.SignOutActivity;
import com.melrelix.easyfinder.backup.contact.FakeContactsProvider;
import com.melrelix.easyfinder.common.ServerConfig;
import com.melrelix.easyfinder.core.AccountKey;
import com.melrelix.easyfinder.core.ContactsKey;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.SettingKey;
import com.melrelix.easyfinder.core.SwitchKey;
import com.melrelix.easyfinder.premium.ui.PremiumTrackActivity;
import com.melrelix.easyfinder.service.MainService;
import com.melrelix.easyfinder.sim.ChangeSimActivity;
import com.melrelix.easyfinder.sim.EnableChangeSimNotifyActivity;
import com.melrelix.easyfinder.smart.ActivateAdminActivity;
import com.melrelix.easyfinder.smart.AdminReceiver;
import com.melrelix.easyfinder.smart.SetScreenLockActivity;
import com.melrelix.easyfinder.smart.SmartMapActivity;
import com.melrelix.easyfinder.smart.SmartSettings;
import com.melrelix.easyfinder.ui.MobileFinderScoreActivity;
import com.melrelix.easyfinder.ui.StartServiceActivity;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Issue 12: the finder score, the SIM-change screens and the two Smart Finder steps.
 */
@RunWith(RobolectricTestRunner.class)
public class FinderScoreTest {

    private static ShadowApplication app() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication());
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final PrefsRegistry prefs = PrefsRegistry.getInstance2(context);

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets the score count to its target. */
    private static void settle() {
        // Ten seconds of simulated looper time lets the posted count-up steps reach the target; a
        // shorter idle could leave an intermediate percentage.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    }

    /** Clicks the view and returns the class of the activity the click started. */
    private static String clickStarts(Activity activity, int id) {
        // Clearing the queue first means the class read back belongs to this click, not to an
        // activity an earlier step started.
        app().clearNextStartedActivities();
        activity.findViewById(id).performClick();
        return app().getNextStartedActivity().getComponent().getClassName();
    }

    /** The dialog showDialog opened: Robolectric calls only onCreateDialog(int), the platform (int, Bundle). */
    private static Dialog shownDialog(Activity activity) throws Exception {
        // getDeclaredMethod does not search superclasses, so the concrete activity must declare
        // its own two-argument onCreateDialog.
        Method create = activity.getClass().getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
        create.setAccessible(true);
        // Uses the id of the last showDialog call the shadow recorded, with a null Bundle.
        Dialog created = (Dialog) create.invoke(activity, Shadows.shadowOf(activity).getLastShownDialogId(), null);
        // as the platform's showDialog, show a dialog handed back to it
        if (created != null) {
            created.show();
        }
        // If onCreateDialog returned null, this may be an earlier dialog or null.
        return ShadowDialog.getLatestDialog();
    }

    private void adminAndLock() {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Marks AdminReceiver as an active admin and reports high password complexity, the two
        // conditions that let Smart Finder be switched on.
        Shadows.shadowOf(dpm).setActiveAdmin(new ComponentName(context, AdminReceiver.class));
        Shadows.shadowOf(dpm).setPasswordComplexity(DevicePolicyManager.PASSWORD_COMPLEXITY_HIGH);
    }

    @Test
    public void scoreFollowsFeaturesAndBoxesRunTheirChains() {
        // A stored username counts as signed in; both values are set before the screen is built so
        // the first score includes them.
        prefs.accountPrefs.setString(AccountKey.USERNAME, "ann");
        prefs.antilostPrefs.setEncryptedString(SettingKey.securitynum, "13800138000");
        MobileFinderScoreActivity score = Robolectric.buildActivity(MobileFinderScoreActivity.class).setup().get();
        settle();
        // Signed in: the account row and the tracking row (the stored member flag reads as member).
        assertEquals("40%", text(score, R.id.tv_progress));
        assertEquals(SignOutActivity.class.getName(), clickStarts(score, R.id.layout_account));

        // The SIM box with a stored number turns the alert on and the score follows.
        score.findViewById(R.id.cb_change_sim).performClick();
        settle();
        assertTrue(SmartSettings.isSimChangeEnabled(context));
        // Two rows gave 40%, and the SIM alert adds another 20 points.
        assertEquals("60%", text(score, R.id.tv_progress));

        // Smart Finder needs device admin first, then the screen lock.
        assertEquals(ActivateAdminActivity.class.getName(), clickStarts(score, R.id.cb_smart_finder));
        adminAndLock();
        // Once both admin conditions hold, the same box opens the map screen instead and turns
        // Smart Finder on.
        assertEquals(SmartMapActivity.class.getName(), clickStarts(score, R.id.cb_smart_finder));
        assertTrue(SmartSettings.isSmartFinderEnabled(context));

        // Tracking for a signed-in user opens the premium tracking introduction.
        app().clearNextStartedActivities();
        score.findViewById(R.id.layout_24_tracking).performClick();
        Intent track = app().getNextStartedActivity();
        assertEquals(PremiumTrackActivity.class.getName(), track.getComponent().getClassName());
        assertEquals(1, track.getIntExtra("source", 0));
    }

    /** Each box's off dialog turns its feature off on Close, and the score follows. */
    @Test
    public void offDialogsTurnTheirFeaturesOff() throws Exception {
        // All three features start on, so each box click takes its off path and opens a dialog
        // instead of a setup screen.
        SmartSettings.setSmartFinderEnabled(context, true);
        SmartSettings.setSimChangeEnabled(context, true);
        prefs.contactPrefs.setBoolean(ContactsKey.is_auto_backup_in_wifi, true);
        MobileFinderScoreActivity score = Robolectric.buildActivity(MobileFinderScoreActivity.class).setup().get();
        for (int box : new int[] {R.id.cb_smart_finder, R.id.cb_change_sim, R.id.cb_auto_backup}) {
            score.findViewById(box).performClick();
            shownDialog(score).findViewById(R.id.btn_close).performClick();
        }
        settle();
        assertFalse(SmartSettings.isSmartFinderEnabled(context));
        assertFalse(SmartSettings.isSimChangeEnabled(context));
        assertFalse(prefs.contactPrefs.getBooleanOr(ContactsKey.is_auto_backup_in_wifi, true));
        // With every counted feature off and no username stored, the settled score must read 0%.
        assertEquals("0%", text(score, R.id.tv_progress));
    }

    /** Auto backup signs in first; turned on the first time, it backs the contacts up once. */
    @Test
    public void autoBackupSignsInFirstThenTurnsOn() throws Exception {
        // One fake contact is installed so that the first backup has something to send to the stub
        // server.
        ServerConfig.pointAt(StubServer.start(0));
        FakeContactsProvider.addContact(FakeContactsProvider.install(), "Ann", "5551");
        prefs.antilostPrefs.setEncryptedString(SettingKey.securitynum, "13800138000");
        MobileFinderScoreActivity score = Robolectric.buildActivity(MobileFinderScoreActivity.class).setup().get();
        score.findViewById(R.id.layout_auto_backup).performClick();
        // Without a username, tapping auto backup asks the sign-in choice screen for a result
        // instead of turning the feature on.
        ShadowActivity.IntentForResult signIn = Shadows.shadowOf(score).getNextStartedActivityForResult();
        assertEquals(SignInChoiceActivity.class.getName(), signIn.intent.getComponent().getClassName());

        // The username is stored before the result is delivered, so the result handler finds the
        // user signed in and goes on to enable backup.
        prefs.accountPrefs.setString(AccountKey.USERNAME, "ann");
        Shadows.shadowOf(score).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        settle();
        assertTrue(prefs.contactPrefs.getBooleanOr(ContactsKey.is_auto_backup_in_wifi, false));
        assertFalse(prefs.antilostPrefs.getBooleanOr(SettingKey.demo_backup, true));
        assertEquals("60%", text(score, R.id.tv_progress));
        // The upload finishes asynchronously. The loop waits up to 200 rounds of 25 ms (about 5
        // seconds) until a network count is stored, idling the looper each round so that posted
        // results land.
        for (int i = 0; i < 200 && prefs.contactPrefs.getString(ContactsKey.contacts_network_num).isEmpty(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        StubServer.stop();
        // One contact was installed, so the stored network count must be 1.
        assertEquals("1", prefs.contactPrefs.getString(ContactsKey.contacts_network_num));
    }

    @Test
    public void simChangeScreensRefuseABadNumberAndStoreAGoodOne() throws Exception {
        ChangeSimActivity sim = Robolectric.buildActivity(ChangeSimActivity.class).setup().get();
        // With the alert off, the box opens the enable screen rather than a dialog.
        assertEquals(EnableChangeSimNotifyActivity.class.getName(), clickStarts(sim, R.id.cb_change_sim));

        EnableChangeSimNotifyActivity enable = Robolectric.buildActivity(EnableChangeSimNotifyActivity.class).setup().get();
        EditText number = (EditText) enable.findViewById(R.id.et_security_number);
        ((EditText) enable.findViewById(R.id.et_sms_name)).setText("Ann");
        number.setText("12345");
        // Five characters leave Save disabled, so validation runs as the text changes.
        assertFalse(enable.findViewById(R.id.btn_save).isEnabled());
        number.setText("1234a6");
        // A six-character value with a letter enables Save, but the click rejects it: the field is
        // cleared and the alert stays off.
        enable.findViewById(R.id.btn_save).performClick();
        assertEquals("", number.getText().toString());
        assertFalse(SmartSettings.isSimChangeEnabled(context));

        // The 13-character input with spaces must be stored as its 11 digits, close the screen and
        // turn the alert on.
        number.setText("138 0013 8000");
        enable.findViewById(R.id.btn_save).performClick();
        assertTrue(enable.isFinishing());
        assertEquals("13800138000", prefs.antilostPrefs.getEncryptedString(SettingKey.securitynum));
        assertEquals("Ann", prefs.antilostPrefs.getString(SettingKey.antilost_message_name));
        assertTrue(SmartSettings.isSimChangeEnabled(context));

        // Off asks first; Close turns the alert off.
        sim = Robolectric.buildActivity(ChangeSimActivity.class).setup().get();
        sim.findViewById(R.id.cb_change_sim).performClick();
        // With the alert on, the box click only opens the dialog, and the setting stays on until
        // Close is pressed.
        assertTrue(SmartSettings.isSimChangeEnabled(context));
        shownDialog(sim).findViewById(R.id.btn_close).performClick();
        assertFalse(SmartSettings.isSimChangeEnabled(context));
    }

    @Test
    public void adminAndScreenLockStepsFinishTheChain() {
        ActivateAdminActivity admin = Robolectric.buildActivity(ActivateAdminActivity.class).setup().get();
        admin.findViewById(R.id.btn_activate).performClick();
        ShadowActivity.IntentForResult add = Shadows.shadowOf(admin).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, add.intent.getAction());
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The admin is marked active before the result arrives, so the result handler sees it and
        // moves on to the screen-lock step.
        Shadows.shadowOf(dpm).setActiveAdmin(new ComponentName(context, AdminReceiver.class));
        app().clearNextStartedActivities();
        Shadows.shadowOf(admin).receiveResult(add.intent, Activity.RESULT_OK, null);
        assertEquals(SetScreenLockActivity.class.getName(),
                app().getNextStartedActivity().getComponent().getClassName());
        assertTrue(admin.isFinishing());

        SetScreenLockActivity lock = Robolectric.buildActivity(SetScreenLockActivity.class).setup().get();
        lock.findViewById(R.id.btn_setting).performClick();
        ShadowActivity.IntentForResult set = Shadows.shadowOf(lock).getNextStartedActivityForResult();
        assertEquals("android.app.action.SET_NEW_PASSWORD", set.intent.getAction());
        // High complexity is set before the result, so the lock step sees a lock in place,
        // finishes, and switches Smart Finder and protectionReady on.
        Shadows.shadowOf(dpm).setPasswordComplexity(DevicePolicyManager.PASSWORD_COMPLEXITY_HIGH);
        Shadows.shadowOf(lock).receiveResult(set.intent, Activity.RESULT_OK, null);
        assertTrue(lock.isFinishing());
        assertTrue(SmartSettings.isSmartFinderEnabled(context));
        assertTrue(prefs.smartPrefs.getBooleanOr(SwitchKey.protectionReady, false));
    }

    @Test
    public void startServiceActivityStartsMainService() {
        StartServiceActivity start = Robolectric.buildActivity(StartServiceActivity.class).setup().get();
        // Building the activity alone, with no click, must start MainService and finish it.
        assertEquals(MainService.class.getName(),
                app().getNextStartedService().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }
}
