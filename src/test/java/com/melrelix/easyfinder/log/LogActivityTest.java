/*
 * Exercises the anti-lost log: entries saved through LogStore, the log screen reached from the
 * main screen's overflow menu, and the picture and location views opened from a log row. The tests
 * show that saved entries are grouped under the trigger they follow and that the store keeps at
 * most ten triggers. Saving sets the new-log flag, and opening the log clears it.
 */
package com.melrelix.easyfinder.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melrelix.android.DateUtils;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.SettingKey;
import com.melrelix.easyfinder.log.ui.LocationActivity;
import com.melrelix.easyfinder.log.ui.LogActivity;
import com.melrelix.easyfinder.ui.MainActivity;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Turns alternating key and value arguments into an ordered map; an odd number of arguments
     * runs past the end of the array and throws.
     */
    private void save(String type, String... keyValues) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put(keyValues[i], keyValues[i + 1]);
        }
        LogStore.saveLog(app, type, values);
    }

    @Test
    public void logShowsSavedEntriesAndOpensPictureAndLocation() throws Exception {
        File picture = new File(app.getFilesDir(), "snap.jpg");
        picture.createNewFile();
        save("AutoAntiLostStart", "TriggeredStartTime", "1700000000000");
        save("SnapShoot", "PicturePath", picture.getPath());
        save("PhoneLocation", "Latitude", "31.2", "Longitude", "121.5");
        save("Backup", "ContactsCount", "12");
        // Saving alone raises the flag, and opening the log must clear it, as checked below.
        assertTrue(PrefsRegistry.getInstance2(app).antilostPrefs.getBoolean(SettingKey.has_new_log));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ic_action_overflow).performClick();
        // Position 1 of the overflow menu's list opens the log screen; its started intent is then
        // built into a LogActivity by hand.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        ((ListView) menu.getContentView().findViewById(R.id.listView)).performItemClick(null, 1, 1);
        LogActivity activity = Robolectric.buildActivity(LogActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // All four entries follow one trigger, so they fill the first row and the second row stays
        // hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.no_log).getVisibility());
        assertFalse(PrefsRegistry.getInstance2(app).antilostPrefs.getBoolean(SettingKey.has_new_log));
        View row = activity.findViewById(R.id.log1);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.log2).getVisibility());
        assertTrue(((TextView) row.findViewById(R.id.tv_triggered)).getText().toString()
                .contains(DateUtils.formatMillis("1700000000000")));
        assertTrue(((TextView) row.findViewById(R.id.tv_back_up)).getText().toString().contains("12"));

        row.findViewById(R.id.layout_snapshoot).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(picture), view.getData());

        row.findViewById(R.id.layout_located).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class, map).setup().get();
        // Idling the main looper lets queued work run before the last loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://maps.google.com/maps?q=31.2,121.5",
                shadowOf((WebView) location.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void withoutLogOnlyTheEmptyTextShows() {
        // Nothing is saved in this test, so the store starts empty.
        LogActivity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_log).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.log1).getVisibility());
    }

    @Test
    public void storeKeepsTheTenNewestTriggersWithTheirEntries() {
        // Eleven triggers with times 1 to 11; only ten are kept, so time 1 is dropped and time 2
        // becomes the first.
        for (int i = 1; i <= 11; i++) {
            save("AutoAntiLostStart", "TriggeredStartTime", String.valueOf(i));
        }
        // Saved after the last trigger, so it joins trigger 11, which sits at index 9 once the
        // oldest trigger is gone.
        save("WipeData", "WipeDataTime", "99");
        List<?> logs = LogStore.loadLogs(app);
        assertEquals(10, logs.size());
        assertEquals("2", ((LogItem) logs.get(0)).triggeredStartTime);
        assertEquals("99", ((LogItem) logs.get(9)).wipeDataTime);
    }
}
