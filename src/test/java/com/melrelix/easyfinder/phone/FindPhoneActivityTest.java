/*
 * Drives the find-phone menu from the main screen. It builds FindPhoneActivity from the intent
 * that MainActivity's row click starts, then checks that each of four rows starts its own screen.
 * It then walks the SIM-change row through three stored-setting states. The SIM-change steps rely
 * on their order, because each value stored before a click changes which branch that click takes.
 */
package com.melrelix.easyfinder.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.SettingKey;
import com.melrelix.easyfinder.setting.ReportNumberDialog;
import com.melrelix.easyfinder.setting.ReportSMSDialog;
import com.melrelix.easyfinder.smart.SmartSettings;
import com.melrelix.easyfinder.ui.FindPhoneActivity;
import com.melrelix.easyfinder.ui.MainActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindPhoneActivityTest {

    @Test
    public void rowsOpenTheirScreensAndSimSwitchAsksForNumberThenMessage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_find_phone).performClick();
        FindPhoneActivity activity = Robolectric.buildActivity(FindPhoneActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        int[] rows = { R.id.layout_find_phone, R.id.layout_sound_alarm, R.id.layout_show_message, R.id.layout_lock_phone };
        // Parallel to rows: index i in one pairs with index i in the other, so reordering either
        // breaks the class-name check.
        List<Class<? extends Activity>> screens = Arrays.<Class<? extends Activity>>asList(PhoneLocateActivity.class, PhoneAlarmActivity.class, ShowMessageActivity.class, PhoneLockActivity.class);
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), started.getComponent().getClassName());
            // Each started screen is also built and set up from its intent, so a crash in its own
            // startup fails the test too.
            Robolectric.buildActivity(screens.get(i), started).setup();
        }

        // With no security number stored yet, the click asks for one first, and the number dialog
        // must get type 3.
        activity.findViewById(R.id.layout_sim_change).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportNumberDialog.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("type", 0));

        // Storing the security number moves the same click on to the message dialog, type 4.
        PrefStore store = PrefsRegistry.getInstance2(activity).antilostPrefs;
        store.setEncryptedString(SettingKey.securitynum, "5550100");
        activity.findViewById(R.id.layout_sim_change).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportSMSDialog.class.getName(), intent.getComponent().getClassName());
        assertEquals(4, intent.getIntExtra("type", 0));

        // With both a number and a message name stored, this third click is expected to turn the
        // SIM-change alert on.
        store.setString(SettingKey.antilost_message_name, "Call me");
        activity.findViewById(R.id.layout_sim_change).performClick();
        assertTrue(SmartSettings.isSimChangeEnabled(activity));
    }
}
