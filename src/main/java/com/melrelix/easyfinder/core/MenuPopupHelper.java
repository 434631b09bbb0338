/*
 * Shows a list popup below an anchor view and can close it after a short delay. Both show methods
 * inflate the same list layout and attach the adapter and click listener. Each stores its popup in
 * one static field, which DismissPopupTask reads when dismissMenuDelayed's timer fires. Only the
 * most recently shown popup can be closed that way.
 */
package com.melrelix.easyfinder.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melrelix.easyfinder.R;

public class MenuPopupHelper
{
    /**
     * Package-private so DismissPopupTask can reach it; each show call replaces it.
     */
    static PopupWindow menuPopup;

    public static int dpToPx(Context context, int dp)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest for positive values: 140 dp at density 1.5
        // gives 210.5, which truncates to 210 px.
        return (int) (dp * scale + 0.5f);
    }

    public static PopupWindow showAdapterMenu(Activity activity, BaseAdapter adapter, AdapterView.OnItemClickListener onItemClickListener, View anchor)
    {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.action_more_list, null);

        ListView listView = (ListView) layout.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);

        // Fixed 140 dp width; the height follows the list content.
        menuPopup = new PopupWindow(layout, dpToPx(activity, 140), LinearLayout.LayoutParams.WRAP_CONTENT);
        menuPopup.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_overflow_menu));
        menuPopup.update();
        menuPopup.setFocusable(true);
        // With a background drawable set, outside-touchable lets a tap outside the popup close it,
        // and focusable lets it receive keys such as Back.
        menuPopup.setOutsideTouchable(true);
        menuPopup.showAsDropDown(anchor, 0, 0);

        return menuPopup;
    }

    public static PopupWindow showStringMenu(Activity activity, String[] strings, AdapterView.OnItemClickListener onItemClickListener, View anchor)
    {
        // An ArrayAdapter given only a layout id needs that layout's root to be a TextView, or it
        // throws when a row is drawn.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.simple_list_item, strings);

        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.action_more_list, null);

        ListView listView = (ListView) layout.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);

        menuPopup = new PopupWindow(layout, dpToPx(activity, 180), LinearLayout.LayoutParams.WRAP_CONTENT);
        menuPopup.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_overflow_menu));
        menuPopup.update();
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.showAsDropDown(anchor, 0, 0);

        return menuPopup;
    }

    public static void dismissMenuDelayed()
    {
        // new Handler() binds to the calling thread's Looper, so the call must come from a thread
        // that has one. The task runs there after 250 ms and does nothing if the popup is already
        // gone.
        Handler handler = new Handler();
        DismissPopupTask task = new DismissPopupTask();
        handler.postDelayed(task, 250L);
    }
}
