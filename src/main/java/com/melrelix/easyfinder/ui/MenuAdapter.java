/*
 * Supplies the rows of a list in MainActivity. Each row is built from the simple_adapter_item
 * layout, and recycled rows are reused through a MenuViewHolder kept as the view's tag. A row's
 * title comes from the activity's title array, its text color depends on its position, and its tip
 * icon follows the has_new_log flag in the antilost preferences.
 */
package com.melrelix.easyfinder.ui;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.SettingKey;

/**
 * Rows of MainActivity's overflow menu, one per overflow_menu_titles entry. getItem and getItemId
 * both return the position.
 */
class MenuAdapter extends BaseAdapter {

    final MainActivity activity;

    MenuAdapter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.overflow_menu_titles.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder holder = null;
        // A new row is inflated only when no recycled view is passed in. Its child views are
        // looked up once and cached in the holder, so later calls skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.simple_adapter_item, null);
            holder = new MenuViewHolder(activity);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon_tip);
            convertView.setTag(holder);
        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }

        // Both branches set a color because a recycled row could carry row 7's red into another
        // position.
        if (position == 7) {
            holder.titleView.setTextColor(Color.parseColor("#ba231d"));
        } else {
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.nq_color_white));
        }

        // The flag is read on every call and defaults to false when unset, so a changed preference
        // shows on the next redraw.
        boolean hasNewLog = PrefsRegistry.getInstance2(activity).antilostPrefs.getBooleanOr(
                SettingKey.has_new_log, false);
        // The icon is set to GONE in every other case, which also clears it from a recycled row.
        if (position == 1 && hasNewLog) {
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }
        holder.titleView.setText(activity.overflow_menu_titles[position]);
        return convertView;
    }
}
