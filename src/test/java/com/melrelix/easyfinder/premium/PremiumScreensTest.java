/*
 * Robolectric tests that drive the premium-related screens. Each test seeds account state through
 * AccountHelper or the prefs registry, then opens a screen either by clicking its tile on
 * MainActivity or by building it directly. It then clicks views and overflow-menu items and checks
 * the started intents, dialog text and view visibility. A stub server is started before each test
 * and stopped after it, with ServerConfig pointed at it, so upgrade buttons can finish their
 * payment exchange; reachesPayment polls the main looper until the charges screen is launched. The
 * helpers share the application shadow's queue of started activities and clear it before a click,
 * so they read only that click's intent.
 */
package com.melrelix.easyfinder.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melrelix.android.AccountHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.account.ui.SignInChoiceActivity;
import com.melrelix.easyfinder.common.ServerConfig;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.UserInfoKey;
import com.melrelix.easyfinder.payment.base.MultiChargesActivity;
import com.melrelix.easyfinder.premium.ui.AssignPremiumActivity;
import com.melrelix.easyfinder.premium.ui.PremiumCenterActivity;
import com.melrelix.easyfinder.premium.ui.PremiumTrackActivity;
import com.melrelix.easyfinder.ui.MainActivity;
import com.melrelix.easyfinder.ui.MemberActivity;
import com.melrelix.easyfinder.ui.TipPremiumActivity;
import com.melrelix.easyfinder.ui.TrackingActivity;
import com.melrelix.easyfinder.ui.WipeDataActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Issue 11: whole-day tracking, wipe data and the premium screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumScreensTest {

    private static ShadowApplication app() {
        // Looked up on each call, so it always shadows the application of the test that is
        // running.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication());
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /** Clicks the view and returns the activity intent the click started. */
    private static Intent clickStarts(Activity activity, int id) {
        // Clearing first means the intent returned comes from this click and not from one queued
        // earlier, for example during the activity's own setup.
        app().clearNextStartedActivities();
        activity.findViewById(id).performClick();
        // Idling runs anything the click handler posted before the queue is read; if the click
        // started nothing, the result is null.
        ShadowLooper.idleMainLooper();
        return app().getNextStartedActivity();
    }

    /** Clicks item {@code position} of the overflow menu the screen just opened. */
    private static void clickOverflowItem(Activity activity, int position) {
        // The overflow button opens a popup window whose content holds the list of menu entries,
        // indexed from 0.
        activity.findViewById(R.id.ic_action_overflow).performClick();
        ListView list = (ListView) app().getLatestPopupWindow()
                .getContentView().findViewById(R.id.listView);
        // performItemClick goes through the list's item-click listener, as a tap would.
        Shadows.shadowOf(list).performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the payment exchange with the stub server opens the charges. */
    private static boolean reachesPayment() throws InterruptedException {
        // Up to 200 rounds with a 25 ms sleep each, about five seconds, give the thread talking to
        // the stub server time to answer and post back to the main looper.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent next;
            // Every started activity is drained each round and any that is not the charges screen
            // is skipped, so a screen opened on the way does not hide it.
            while ((next = app().getNextStartedActivity()) != null) {
                if (MultiChargesActivity.class.getName().equals(next.getComponent().getClassName())) {
                    return true;
                }
            }
            Thread.sleep(25);
        }
        return false;
    }

    @Before
    public void startServer() throws Exception {
        // A fresh stub server for every test, stopped in stopServer, so no server state carries
        // from one test into the next.
        ServerConfig.pointAt(StubServer.start(0));
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** Opens the screen from its tile on Main, as the user does. */
    private <T extends Activity> T openFromMain(int tile, Class<T> screen) {
        // setup takes MainActivity through create, start and resume, so its tiles are laid out and
        // clickable.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = clickStarts(main, tile);
        // Fails at once if the tile opens some other screen; the same intent, with whatever extras
        // Main put on it, then builds the screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void trackingOffersLoginLicenceKeyAndCancelUpgradeToAFreeUser() {
        // Nothing is stored about the user before this, so the screen sees a free user with no
        // account.
        TrackingActivity tracking = openFromMain(R.id.layout_24hr_tracking, TrackingActivity.class);

        // A free user without an account: no level line, no upgrade button, the login button.
        assertEquals(View.GONE, tracking.findViewById(R.id.tracking_user_type).getVisibility());
        assertEquals(View.GONE, tracking.findViewById(R.id.tracking_upgrade_button).getVisibility());
        Intent signIn = clickStarts(tracking, R.id.login_button);
        assertEquals(SignInChoiceActivity.class.getName(), signIn.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing FromActivity extra fails this check rather
        // than passing by chance.
        assertEquals(7, signIn.getIntExtra("FromActivity", 0));

        // Licence key opens the payment page in the browser.
        app().clearNextStartedActivities();
        // Item 0 of the tracking overflow is the licence-key entry; the queue was cleared just
        // before so that the browser intent is the one read.
        clickOverflowItem(tracking, 0);
        Intent browser = app().getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());

        // Cancel upgrade asks first.
        clickOverflowItem(tracking, 1);
        // getLatestDialog returns the confirmation the cancel-upgrade item just showed; pressing
        // its cancel button must close it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.wipe_data_upgrade_cancel_message),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void wipeDataShowsMemberLevelAndUpgradeReachesPayment() throws Exception {
        // Member type, level name and expiry are stored before the screen is opened, because the
        // checks below expect them on screen right after setup.
        AccountHelper.setUserType(context, AccountHelper.TYPE_MEMBER);
        AccountHelper.setLevelName(context, "Gold");
        PrefsRegistry.getInstance2(context).userPrefs.setString(UserInfoKey.expiredtime, "2027-01-01");
        WipeDataActivity wipe = openFromMain(R.id.layout_wipe_data, WipeDataActivity.class);

        // Both texts are format resources, so the check fills the same formats with the stored
        // level name and expiry.
        assertEquals(context.getString(R.string.wipe_data_upgrade_text, "Gold"),
                ((TextView) wipe.findViewById(R.id.wipe_user_type)).getText().toString());
        assertEquals(context.getString(R.string.wipe_data_upgrade_date, "2027-01-01"),
                ((TextView) wipe.findViewById(R.id.wipe_end_time)).getText().toString());
        assertEquals(View.VISIBLE, wipe.findViewById(R.id.wipe_upgrade_button).getVisibility());
        assertEquals(View.GONE, wipe.findViewById(R.id.login_button).getVisibility());
        // Clearing here leaves reachesPayment only the activities that the upgrade click starts.
        app().clearNextStartedActivities();
        wipe.findViewById(R.id.wipe_upgrade_button).performClick();
        assertTrue(reachesPayment());
    }

    @Test
    public void premiumCenterShowsStoredAccount() {
        // Stored before the activity is built, so the account id and level show right after setup.
        AccountHelper.setUid(context, "4711");
        AccountHelper.setLevelName(context, "Gold");
        PremiumCenterActivity center = Robolectric.buildActivity(PremiumCenterActivity.class).setup().get();

        assertEquals(context.getString(R.string.premium_account_id, "4711"),
                ((TextView) center.findViewById(R.id.account_id)).getText().toString());
        assertEquals("Gold", ((TextView) center.findViewById(R.id.premium_style)).getText().toString());
        assertEquals(PremiumTrackActivity.class.getName(),
                clickStarts(center, R.id.premium_track).getComponent().getClassName());
        // clickStarts already read the track intent; clearing again drops anything else so the
        // next read belongs to overflow item 0.
        app().clearNextStartedActivities();
        clickOverflowItem(center, 0);
        assertEquals(AssignPremiumActivity.class.getName(),
                app().getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tipPremiumOpensTrackingIntroductionAndMemberStartsUpgrade() throws Exception {
        TipPremiumActivity tip = Robolectric.buildActivity(TipPremiumActivity.class).setup().get();
        // The ok button both starts the next screen and finishes the tip screen, as the
        // isFinishing check shows.
        Intent intent = clickStarts(tip, R.id.ok);
        assertTrue(tip.isFinishing());

        // The tip screen's own intent builds the tracking introduction, so any extras it put on
        // arrive as they would on a device.
        PremiumTrackActivity track = Robolectric.buildActivity(PremiumTrackActivity.class, intent).setup().get();
        assertEquals(context.getString(R.string.premium_introduction2),
                ((TextView) track.findViewById(R.id.tracking_end_time)).getText().toString());
        assertEquals(context.getString(R.string.label_start),
                ((TextView) track.findViewById(R.id.tracking_upgrade_button)).getText().toString());
        track.findViewById(R.id.tracking_upgrade_button).performClick();
        assertTrue(reachesPayment());

        // With the startSubscribe extra, MemberActivity starts the payment during setup with no
        // click; reachesPayment must see a fresh launch of the charges screen.
        Intent subscribe = new Intent(context, MemberActivity.class).putExtra("startSubscribe", true);
        Robolectric.buildActivity(MemberActivity.class, subscribe).setup();
        assertTrue(reachesPayment());
    }
}
