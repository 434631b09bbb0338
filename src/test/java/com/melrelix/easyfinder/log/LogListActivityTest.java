/*
 * Checks the event record list backed by LogDao's SQLite database. Records written straight into
 * its table appear in the list, listing them marks each one read, and tapping one opens its
 * details with the event name and a map. The close button of the overflow dialog deletes all
 * records and leaves the empty view.
 */
package com.melrelix.easyfinder.log;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.log.ui.LogDetailsActivity;
import com.melrelix.easyfinder.log.ui.LogListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogListActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes a row with a fixed position and no read state directly through SQLite, bypassing
     * LogDao.
     */
    private void insert(SQLiteDatabase db, String event, long time) {
        ContentValues values = new ContentValues();
        values.put("event", event);
        values.put("latitude", 48.85);
        values.put("longitude", 2.35);
        values.put("time", time);
        db.insert(LogDao.TABLE, null, values);
    }

    @Test
    public void listsRecordsMarksThemReadShowsDetailsAndDeletes() {
        // Called first so that the database exists; it is then opened with flags 0, meaning
        // read-write without create, which fails on a missing file.
        LogDao.getCount(app);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(LogDao.DATABASE).getPath(), null, 0);
        insert(db, "unlock_fail", 1000L);
        insert(db, "replace_simcard", 2000L);
        // Closed before the activity opens its own connection.
        db.close();

        LogListActivity activity = Robolectric.buildActivity(LogListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.log_listview);
        assertEquals(2, list.getAdapter().getCount());
        for (LogRecord record : LogDao.queryAll(app)) {
            // Both rows were inserted without a read state, and building the list sets each one to
            // 1.
            assertEquals(1, record.readState);
        }

        // Position 1 holds the record with time 1000, so the record with time 2000 is listed
        // first.
        list.performItemClick(null, 1, 1);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("unlock_fail", details.getStringExtra("event"));
        LogDetailsActivity detailsActivity = Robolectric.buildActivity(LogDetailsActivity.class, details).setup().get();
        // The stored event key is shown as its string resource.
        assertEquals(app.getString(R.string.unlock_failed),
                ((TextView) detailsActivity.findViewById(R.id.record_event)).getText().toString());
        assertEquals("http://maps.google.com/maps?q=48.85,2.35",
                shadowOf((WebView) detailsActivity.findViewById(R.id.log_webview)).getLastLoadedUrl());

        // The overflow button on this screen opens a dialog whose close button removes every
        // record.
        activity.findViewById(R.id.ic_action_overflow).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_close).performClick();
        assertEquals(0, LogDao.getCount(app));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_log).getVisibility());
    }
}
