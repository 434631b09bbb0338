/*
 * Opens Main's overflow popup in a freshly built MainActivity, clicks the list row at the given
 * position and returns the intent the click started, or null if none.
 */
package com.melrelix.easyfinder.settings;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Picks an entry of Main's overflow menu and returns the screen it starts. */
final class MainMenu {

    static Intent pick(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops activities Main started during setup, so only the menu click's start is returned.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.ic_action_overflow).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        // Lets any start the click posted run before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
