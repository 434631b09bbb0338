/*
 * Caches a recycled menu row's title and icon views for MenuAdapter.
 */
package com.melrelix.easyfinder.ui;

import android.widget.ImageView;
import android.widget.TextView;

class MenuViewHolder {

    TextView titleView;
    ImageView iconView;

    final MainActivity activity;

    MenuViewHolder(MainActivity activity) {
        this.activity = activity;
    }
}
