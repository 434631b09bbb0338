/*
 * Runs the app under Robolectric the way a device launch would, starting from a stub server on a
 * free port that the app's server setting is pointed at. start reads the tap ids and calls open
 * once per launch. open follows each activity the app starts. Between steps, runTimers advances
 * simulated time and runs any started services, print dumps the visible texts, and tapNext clicks
 * the next requested view. The taps list is shared by every screen of every launch, so an id that
 * is not found on one screen waits for a later one.
 */
package com.melrelix.easyfinder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melrelix.easyfinder.common.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/**
 * The app's start under Robolectric, its host here (not a test: run it with
 * {@code mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}).
 * It does what the phone does: creates the application and the manifest's launcher activity, lets
 * the app's timers run, starts the activities and services the app starts, and prints each screen
 * it reaches. The stubs/ servers run on this machine and the app's server setting points at them.
 * -Dlaunches=N starts the launcher N times in a row (a first run, then the next ones);
 * -Dtaps=id1,id2 taps, in order, the views with those ids on the screens reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Pending tap ids, taken from the front. An id is removed only once a screen actually has that
     * view, so unmatched ids carry over to later screens and to later launches.
     */
    private final List<String> taps = new ArrayList<String>();

    @Test
    public void start() throws Exception {
        // Port 0 lets the stub server pick a free port. The returned base URL must be set before
        // any activity is built, because the app reads it when it sends requests.
        String base = StubServer.start(0);
        ServerConfig.pointAt(base);
        System.out.println("servers: " + base);
        // Splitting an empty property yields one empty string, and empty entries are skipped, so
        // an unset property or a stray comma adds no tap.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.length() > 0) {
                taps.add(tap);
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        // Defaults to two launches, so one run covers a first start and a start with stored state.
        int launches = Integer.parseInt(System.getProperty("launches", "2"));
        try {
            for (int i = 1; i <= launches; i++) {
                System.out.println("== launch " + i);
                // The launch intent is resolved again on each pass. The application object and its
                // stored preferences persist across iterations, which is what makes later launches
                // differ from the first.
                Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                open(launch);
            }
        } finally {
            StubServer.stop();
        }
    }

    /** Opens the activity, then follows what the app starts until nothing more is started. */
    private void open(Intent first) throws Exception {
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        Intent next = first;
        List<ActivityController<? extends Activity>> open = new ArrayList<ActivityController<? extends Activity>>();
        // Each step builds and sets up (creates, starts, resumes) the started activity, runs
        // timers, prints, taps, and runs timers again so a tap's effects settle. It then takes the
        // next started intent. The cap of 20 steps stops an app that keeps starting activities
        // from looping forever.
        for (int steps = 0; next != null && steps < 20; steps++) {
            // The started intent must name an explicit component; its class is loaded and checked
            // to be an Activity.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
            open.add(controller);
            runTimers(shadowApp);
            print(controller.get());
            tapNext(controller.get());
            runTimers(shadowApp);
            // Pops the oldest activity intent started since the last call; null ends the chain.
            next = shadowApp.getNextStartedActivity();
            // Activities that called finish are driven through pause, stop and destroy so their
            // teardown code runs. Already destroyed ones are skipped so none is destroyed twice.
            // Activities that did not finish stay open in the list.
            for (ActivityController<? extends Activity> c : open) {
                if (c.get().isFinishing() && !c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
            }
        }
    }

    private void runTimers(ShadowApplication shadowApp) throws Exception {
        // Up to five rounds, each advancing the main looper by two seconds of simulated time.
        // Services started in a round may post more delayed work, so another round follows. The
        // first round that starts no service ends the loop.
        for (int round = 0; round < 5; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent service;
            boolean started = false;
            while ((service = shadowApp.getNextStartedService()) != null) {
                Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                // A missing "command" extra prints as -1.
                System.out.println("service started: " + cls.getSimpleName() + " command " + service.getIntExtra("command", -1));
                // Each started service gets a new instance, created and given one start command
                // with flags 0 and start id 1.
                Robolectric.buildService(cls, service).create().startCommand(0, 1);
                started = true;
            }
            if (!started) {
                return;
            }
        }
    }

    /**
     * Only the front id is tried. getIdentifier returns 0 for an unknown name, and that is mapped
     * to null rather than passed to findViewById; in either case the id stays queued for the next
     * screen.
     */
    private void tapNext(Activity activity) {
        if (taps.isEmpty()) {
            return;
        }
        int id = activity.getResources().getIdentifier(taps.get(0), "id", activity.getPackageName());
        View view = id == 0 ? null : activity.findViewById(id);
        if (view != null) {
            taps.remove(0);
            System.out.println("tap: " + activity.getResources().getResourceEntryName(id));
            view.performClick();
            // Runs the work the click posted before looking for a popup menu.
            shadowOf(Looper.getMainLooper()).idle();
            // The latest popup may come from an earlier tap, so it is printed only while it is
            // still showing.
            PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
            if (menu != null && menu.isShowing()) {
                System.out.println("   menu:");
                printTexts(menu.getContentView(), "     ");
            }
        }
    }

    private void print(Activity activity) {
        System.out.println("-- screen " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        printTexts(activity.getWindow().getDecorView(), "   ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is considered, and only when it is showing and its owner
        // activity is this screen. A dialog with no owner set is not printed.
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            System.out.println("   dialog:");
            printTexts(dialog.getWindow().getDecorView(), "     ");
        }
    }

    /**
     * Depth-first walk in which an invisible or gone view hides its whole subtree. Buttons, a
     * TextView subclass, print in brackets, and whitespace-only text is skipped. The indent stays
     * the same at every depth.
     */
    private void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(indent + (view instanceof Button ? "[" + text + "]" : text.toString()));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
