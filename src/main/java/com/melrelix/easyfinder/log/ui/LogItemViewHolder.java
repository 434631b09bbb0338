package com.melrelix.easyfinder.log.ui;

import android.view.View;
import android.widget.TextView;

/**
 * The parts of one LogActivity row, looked up once in onCreate.
 */
class LogItemViewHolder {

    final LogActivity activity;
    View divider1;
    View divider2;
    View divider3;
    View divider4;
    View divider5;
    View snapshotLayout;
    View locatedLayout;
    TextView triggeredText;
    TextView backupText;
    TextView trackingStartsText;
    TextView trackingEndsText;
    TextView wipeDataText;

    LogItemViewHolder(LogActivity activity) {
        this.activity = activity;
    }
}
