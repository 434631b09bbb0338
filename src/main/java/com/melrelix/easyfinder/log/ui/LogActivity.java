/*
 * Lists the stored log sessions using ten fixed row views from the layout, filling one row per
 * LogItem from LogStore.loadLogs in stored order. Each row gets a LogItemViewHolder for its
 * sections. A section is shown only when the item's matching flag field is non-empty, and its text
 * comes from the item's value fields. Showing at least one entry clears the has_new_log preference
 * that LogStore.saveLog sets. The snapshot and located sections open PictureClickListener and
 * MapClickListener, and the entry count is reported under event 2005.
 */
package com.melrelix.easyfinder.log.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melrelix.android.DateUtils;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.NqLogger;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.SettingKey;
import com.melrelix.easyfinder.log.LogItem;
import com.melrelix.easyfinder.log.LogStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LogActivity extends Activity implements View.OnClickListener {
	private View logView1;
    private View logView2;
    private View logView3;
    private View logView4;
    private View logView5;
    private View logView6;
    private View logView7;
    private View logView8;
    private View logView9;
    private View logView10;
    /**
     * Holds one LogItemViewHolder per row view, in the same order as the row list, so index i
     * addresses the same row in both lists.
     */
    private List itemViewHolders;

    @Override
    public void onClick(View v) {
        // Only the up button is registered with this listener; other ids are ignored.
        final int id = v.getId();
        switch (id) {
        case R.id.navi_go_up:
            finish();
            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log);
        ((TextView) findViewById(R.id.text_activity_title)).setText(R.string.log);
        findViewById(R.id.navi_go_up).setOnClickListener(this);

        logView1 = findViewById(R.id.log1);
        logView2 = findViewById(R.id.log2);
        logView3 = findViewById(R.id.log3);
        logView4 = findViewById(R.id.log4);
        logView5 = findViewById(R.id.log5);
        logView6 = findViewById(R.id.log6);
        logView7 = findViewById(R.id.log7);
        logView8 = findViewById(R.id.log8);
        logView9 = findViewById(R.id.log9);
        logView10 = findViewById(R.id.log10);
        itemViewHolders = new ArrayList();

        // May be null when the log file is missing or unreadable, which is handled like an empty
        // list below.
        List logs = LogStore.loadLogs(this);
        List logItemViews = new ArrayList();
        logItemViews.add(logView1);
        logItemViews.add(logView2);
        logItemViews.add(logView3);
        logItemViews.add(logView4);
        logItemViews.add(logView5);
        logItemViews.add(logView6);
        logItemViews.add(logView7);
        logItemViews.add(logView8);
        logItemViews.add(logView9);
        logItemViews.add(logView10);
        // Builds holders for all ten rows up front, whether or not an entry will fill them.
        Iterator iterator = logItemViews.iterator();
        while (iterator.hasNext()) {
            View logItemView = (View) iterator.next();
            // Holder views are looked up inside each row, so the same ids resolve to that row's
            // own views.
            LogItemViewHolder logItemViewHolder = new LogItemViewHolder(this);
            logItemViewHolder.divider1 = logItemView.findViewById(R.id.divider1);
            logItemViewHolder.divider2 = logItemView.findViewById(R.id.divider2);
            logItemViewHolder.divider3 = logItemView.findViewById(R.id.divider3);
            logItemViewHolder.divider4 = logItemView.findViewById(R.id.divider4);
            logItemViewHolder.divider5 = logItemView.findViewById(R.id.divider5);
            logItemViewHolder.snapshotLayout = logItemView.findViewById(R.id.layout_snapshoot);
            logItemViewHolder.locatedLayout = logItemView.findViewById(R.id.layout_located);
            logItemViewHolder.triggeredText = (TextView) logItemView.findViewById(R.id.tv_triggered);
            logItemViewHolder.backupText = (TextView) logItemView.findViewById(R.id.tv_back_up);
            logItemViewHolder.trackingStartsText = (TextView) logItemView.findViewById(R.id.tv_tracking_starts);
            logItemViewHolder.trackingEndsText = (TextView) logItemView.findViewById(R.id.tv_tracking_ends);
            logItemViewHolder.wipeDataText = (TextView) logItemView.findViewById(R.id.tv_wipe_data);

            itemViewHolders.add(logItemViewHolder);
        }
        // The no-log message shows for a null or empty result and is hidden otherwise.
        findViewById(R.id.no_log).setVisibility(
                logs == null || logs.size() == 0 ? View.VISIBLE : View.GONE);
        // The count is reported to both loggers, and 0 is sent when loading returned null.
        if (logs != null) {
            NqLogger.logInt("2005", logs.size());
            EventTracker.logEvent(getApplicationContext(), "2005", logs.size() + "");
        } else {
            NqLogger.logInt("2005", 0);
            EventTracker.logEvent(getApplicationContext(), "2005", "0");
        }

        if (logs != null && logs.size() > 0) {
            int loopLength;
            if ((loopLength = logs.size()) > 0) {
                // Displaying entries marks them as seen, so the new-log flag is cleared.
                PrefsRegistry.getInstance2(this).antilostPrefs.setBoolean(SettingKey.has_new_log, false);
            }
            // Entry i fills row i, so the first stored, oldest session appears in the top row.
            for (int i = 0; i < loopLength; i++) {
                LogItem item = (LogItem) logs.get(i);
                // The row for entry i is logged and then made visible; rows without an entry keep
                // their layout visibility.
                LogUtil.warn("LogActivity", "id:" + ((View) logItemViews.get(i))
                        .getId());
                ((View) logItemViews.get(i)).setVisibility(View.VISIBLE);
                LogUtil.info("LogActivity", "start:" + item.autoAntiLostStart);
                // Each section below is only ever revealed, never hidden, so sections absent from
                // an entry keep the visibility the layout gives them.
                if (!TextUtils.isEmpty(item.autoAntiLostStart)) {
                    ((LogItemViewHolder)itemViewHolders.get(i)).triggeredText.setVisibility(View.VISIBLE);
                    ((LogItemViewHolder)itemViewHolders.get(i)).triggeredText.setText(getString(R.string.smart_finder_triggered, DateUtils.formatMillis(item.triggeredStartTime)));
                }
                // The snapshot starts with the single rounded background; the grouping step below
                // turns it into a top piece when the located section follows.
                if (!TextUtils.isEmpty(item.snapShoot)) {
                    ((LogItemViewHolder)itemViewHolders.get(i)).snapshotLayout.setVisibility(View.VISIBLE);
                    ((LogItemViewHolder)itemViewHolders.get(i)).snapshotLayout.setBackgroundResource(R.drawable.list_rounded_corner_single);
                    ((LogItemViewHolder)itemViewHolders.get(i)).snapshotLayout.setOnClickListener(new PictureClickListener(this,item ));
                }
                // Showing located also reveals divider1, and a click opens the entry's stored
                // coordinates in LocationActivity.
                if (!TextUtils.isEmpty(item.phoneLocation)) {
                    ((LogItemViewHolder)itemViewHolders.get(i)).divider1.setVisibility(View.VISIBLE);
                    ((LogItemViewHolder)itemViewHolders.get(i)).locatedLayout.setVisibility(View.VISIBLE);
                    ((LogItemViewHolder)itemViewHolders.get(i)).locatedLayout.setOnClickListener(new MapClickListener(this, item));
                }
                // The backup text is formatted with the stored contacts count rather than a time.
                if (!TextUtils.isEmpty(item.backup)) {
                    ((LogItemViewHolder)itemViewHolders.get(i)).divider2.setVisibility(View.VISIBLE);
                    ((LogItemViewHolder)itemViewHolders.get(i)).backupText.setVisibility(View.VISIBLE);
                    ((LogItemViewHolder)itemViewHolders.get(i)).backupText.setText(getString(R.string.back_up, item.contactsCount));
                }
                // Tracking start, tracking end and wipe data each pass their stored time through
                // DateUtils.formatMillis and reveal their own divider.
                if (!TextUtils.isEmpty(item.trackingStart)) {
                    ((LogItemViewHolder)itemViewHolders.get(i)).divider3.setVisibility(View.VISIBLE);
                    ((LogItemViewHolder)itemViewHolders.get(i)).trackingStartsText.setVisibility(View.VISIBLE);
                    ((LogItemViewHolder)itemViewHolders.get(i)).trackingStartsText.setText(getString(R.string.tracking_starts, DateUtils.formatMillis(item.trackingStartTime)));
                }
                if (!TextUtils.isEmpty(item.trackingEnd)) {
                    ((LogItemViewHolder)itemViewHolders.get(i)).divider4.setVisibility(View.VISIBLE);
                    ((LogItemViewHolder)itemViewHolders.get(i)).trackingEndsText.setVisibility(View.VISIBLE);
                    ((LogItemViewHolder)itemViewHolders.get(i)).trackingEndsText.setText(getString(R.string.tracking_ends, DateUtils.formatMillis(item.trackingEndTime)));
                }
                if (!TextUtils.isEmpty(item.wipeData)) {
                    ((LogItemViewHolder)itemViewHolders.get(i)).divider5.setVisibility(View.VISIBLE);
                    ((LogItemViewHolder)itemViewHolders.get(i)).wipeDataText.setVisibility(View.VISIBLE);
                    ((LogItemViewHolder)itemViewHolders.get(i)).wipeDataText.setText(getString(R.string.wipe_data_log, DateUtils.formatMillis(item.wipeDataTime)));
                }
                // Snapshot, located and backup form one rounded group, and each
                // part's shape depends on which neighbours are visible.
                if (((LogItemViewHolder)itemViewHolders.get(i)).locatedLayout.getVisibility() == View.VISIBLE) {
                    ((LogItemViewHolder)itemViewHolders.get(i)).snapshotLayout.setBackgroundResource(R.drawable.list_rounded_corner_top);
                    // With backup below, located sits in the middle, or opens the group when no
                    // snapshot is above it; otherwise it ends the group.
                    if (((LogItemViewHolder)itemViewHolders.get(i)).backupText.getVisibility() == View.VISIBLE) {
                        ((LogItemViewHolder)itemViewHolders.get(i)).locatedLayout.setBackgroundResource(((LogItemViewHolder)itemViewHolders.get(i)).snapshotLayout.getVisibility() == View.VISIBLE ? R.drawable.list_rounded_corner_middle : R.drawable.list_rounded_corner_top);
                    }else{
                    ((LogItemViewHolder)itemViewHolders.get(i)).locatedLayout.setBackgroundResource(R.drawable.list_rounded_corner_bottom);
                    }
                }
                // Worked cases for located: with snapshot and backup it is middle, with backup
                // only it is top, and with snapshot only it is bottom. When it stands alone, the
                // bottom set above is replaced here by single; snapshot turns top whenever located
                // is visible.
                if (((LogItemViewHolder)itemViewHolders.get(i)).snapshotLayout.getVisibility() == View.GONE && ((LogItemViewHolder)itemViewHolders.get(i)).backupText.getVisibility() == View.GONE && ((LogItemViewHolder)itemViewHolders.get(i)).locatedLayout.getVisibility() == View.VISIBLE) {
                    ((LogItemViewHolder)itemViewHolders.get(i)).locatedLayout.setBackgroundResource(R.drawable.list_rounded_corner_single);
                }

            }

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with startSession in onResume, so each visible period forms one EventTracker
        // session.
        EventTracker.endSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.startSession(this);
    }
}
