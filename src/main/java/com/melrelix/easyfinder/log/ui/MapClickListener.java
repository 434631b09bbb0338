/*
 * Opens LocationActivity for one log entry, passing its stored longitude and latitude strings
 * unchanged as the Longitude and Latitude extras that LocationActivity parses into doubles.
 */
package com.melrelix.easyfinder.log.ui;

import android.content.Intent;
import android.view.View;

import com.melrelix.easyfinder.log.LogItem;

class MapClickListener implements View.OnClickListener {

    final LogActivity logActivity;
    final LogItem item;

    MapClickListener(LogActivity logActivity, LogItem item) {
        this.logActivity = logActivity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(logActivity, LocationActivity.class);
        intent.putExtra("Longitude", item.longitude);
        intent.putExtra("Latitude", item.latitude);
        logActivity.startActivity(intent);
    }
}
