/*
 * Robolectric tests cover application start-up: the Application subclass and its preference
 * registry, the root shell's handling of long output, where the splash screen leads, the guide
 * pages, the premium offer, and the main screen's tiles, lost-phone panel, overflow menu and
 * back-to-exit. Activities are built and clicked, then started intents, broadcasts, toasts,
 * dialogs, popups and saved preferences are checked. Screens that start their successor after a
 * delay are read through nextActivity, which advances the main looper's clock first.
 */
package com.melrelix.easyfinder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melrelix.android.RootShell;
import com.melrelix.easyfinder.EFApplication;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.backup.contact.FindMyContactsActivity;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.UserInfoKey;
import com.melrelix.easyfinder.service.MainService;
import com.melrelix.easyfinder.service.RegService;
import com.melrelix.easyfinder.smart.SmartFinderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    /**
     * Runs main-looper work posted up to two seconds ahead, so a delayed start has happened before
     * the queue is read; it returns null if no activity was started.
     */
    private Intent nextActivity() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowApp.getNextStartedActivity();
    }

    @Test
    public void processStartMakesThePreferencesReadyBeforeAnyScreen() {
        assertTrue(app instanceof EFApplication);
        // The registry exists as soon as the process starts, so the no-argument getInstance
        // returns the same object as the context form.
        assertSame(PrefsRegistry.getInstance(app), PrefsRegistry.getInstance());
        // Both preference fields refer to one object, so a flag written through either is read
        // through the other.
        assertSame(PrefsRegistry.getInstance().netqinPrefs, PrefsRegistry.getInstance().userInfoPrefs);
    }

    /** A shell command with more output than a pipe holds still ends (the splash's chmod runs this way). */
    @Test
    public void shellCommandWithLongOutputEnds() throws Exception {
        // The command runs on its own thread with a 20-second limit, so a shell that never returns
        // fails the test instead of hanging it; exit code 0 is expected.
        Future<Integer> run = Executors.newSingleThreadExecutor().submit(() -> RootShell.runCommand("seq 1 100000"));
        assertEquals(Integer.valueOf(0), run.get(20, TimeUnit.SECONDS));
    }

    @Test
    public void splashStartsTheServicesThenTheGuideOnAFirstRunAndMainLater() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts MainService with command 0 and then RegService with command 11, in
        // that order, but no screen yet.
        Intent service = shadowApp.getNextStartedService();
        assertEquals(MainService.class.getName(), service.getComponent().getClassName());
        assertEquals(0, service.getIntExtra("command", -1));
        Intent reg = shadowApp.getNextStartedService();
        assertEquals(RegService.class.getName(), reg.getComponent().getClassName());
        assertEquals(11, reg.getIntExtra("command", -1));
        assertNull(shadowApp.getNextStartedActivity());

        // On a first run the delayed start leads to the guide, the splash finishes, and the first
        // broadcast asks the launcher for a shortcut.
        assertEquals(GuideActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT",
                shadowApp.getBroadcastIntents().get(0).getAction());

        // Not a first run, the premium offer already shown: Main.
        PrefsRegistry.getInstance(app).userInfoPrefs.setBoolean(UserInfoKey.isFirstRun, false);
        PrefsRegistry.getInstance(app).userInfoPrefs.setBoolean(UserInfoKey.isShowPremiumGuidePage, true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void splashShowsTheBetaNoticeInsteadOfTheGuideWhenTheBetaIsInstalled() {
        PackageInfo beta = new PackageInfo();
        beta.packageName = "com.melrelix.easyfinderBeta";
        shadowOf(app.getPackageManager()).installPackage(beta);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Services started by the splash are discarded; what matters is that no screen follows the
        // delay and the latest dialog carries the uninstall-beta message.
        shadowApp.clearStartedServices();
        assertNull(nextActivity());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.uninstall_beta_msg),
                ((TextView) notice.findViewById(R.id.dialog_message)).getText().toString());
    }

    @Test
    public void guidePagesMoveTheIndicatorAndGetStartedEndsTheFirstRun() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        // The guide has four pages; page index 2 shows indicator_3, so the indicator drawable is
        // numbered from 1.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        assertEquals(R.drawable.indicator_3,
                shadowOf(guide.findViewById(R.id.img_indicator).getBackground()).getCreatedFromResId());

        guide.findViewById(R.id.btn_gets_started).performClick();
        // Until the server has answered, the account reads as a member of no type: straight to Main.
        assertEquals(MainActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        // The default passed is true, so this passes only if false was actually stored.
        assertFalse(PrefsRegistry.getInstance(app).userInfoPrefs.getBooleanOr(UserInfoKey.isFirstRun, true));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void premiumOfferNoOpensMainAndIsNotShownAgain() {
        PremiumGuideActivity offer = Robolectric.buildActivity(PremiumGuideActivity.class).setup().get();
        // Just opening the offer stores the flag that the splash test sets to send later starts
        // straight to Main.
        assertTrue(PrefsRegistry.getInstance(app).userInfoPrefs.getBooleanOr(UserInfoKey.isShowPremiumGuidePage, false));
        offer.findViewById(R.id.btn_no).performClick();
        assertEquals(MainActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        assertTrue(offer.isFinishing());
    }

    @Test
    public void mainTilesOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] tiles = { R.id.layout_find_phone, R.id.layout_smart_finder, R.id.layout_find_contacts,
                R.id.layout_wipe_data, R.id.layout_24hr_tracking };
        Class<?>[] screens = { FindPhoneActivity.class, SmartFinderActivity.class, FindMyContactsActivity.class,
                WipeDataActivity.class, TrackingActivity.class };
        // Clearing the queue means each popped intent belongs to the tile just clicked; tiles and
        // screens are paired by index.
        shadowApp.clearNextStartedActivities();
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void mainLostPhonePanelOpensOnTap() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_get_lost).performClick();
        // Two seconds of looper time let the work posted by the tap run before visibilities are
        // read: the main layout is hidden and the panel shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, main.mainLayout.getVisibility());
        assertEquals(View.VISIBLE, main.palletView.getVisibility());
    }

    @Test
    public void mainOverflowMenuListsItsEightEntries() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ic_action_overflow).performClick();
        PopupWindow popup = shadowApp.getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView().findViewById(R.id.listView);
        // The popup's list has eight entries, and the first row's title reads "Settings".
        assertEquals(8, menu.getAdapter().getCount());
        TextView first = (TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.title);
        assertEquals("Settings", first.getText().toString());
    }

    @Test
    public void mainExitsOnTheSecondBackAfterTheHints() {
        // With the exit count preset to 4, the first back press shows the press-back-to-exit toast
        // and keeps the screen, and the second press finishes it.
        PrefsRegistry.getInstance(app).mainPrefs.setInt(UserInfoKey.exitAppTimes, 4);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(R.string.press_back_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
