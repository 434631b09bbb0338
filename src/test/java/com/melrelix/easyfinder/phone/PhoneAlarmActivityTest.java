/*
 * Checks that the alarm can be triggered from two places: the test button on PhoneAlarmActivity,
 * and the alarm entry on PhoneWebActivity, which is reached through PhoneMainActivity. Both must
 * start MainService with the same pair of extras, so one shared helper asserts them.
 */
package com.melrelix.easyfinder.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.service.MainService;
import com.melrelix.easyfinder.ui.FindPhoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneAlarmActivityTest {

    /**
     * Reads the next started service from the activity's shadow and checks its component and both
     * extras. The default of 0 makes a missing extra fail.
     */
    private static void assertAlarmCommand(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(MainService.class.getName(), intent.getComponent().getClassName());
        assertEquals(27, intent.getIntExtra("command", 0));
        assertEquals(31, intent.getIntExtra("AntiLostCommand", 0));
    }

    @Test
    public void testButtonStartsMainServiceWithAlarmCommand() {
        PhoneAlarmActivity activity = Robolectric.buildActivity(PhoneAlarmActivity.class).setup().get();
        activity.findViewById(R.id.alarm_test_button).performClick();
        assertAlarmCommand(activity);
    }

    @Test
    public void otherVersionMainScreenOpensWebAlarmAndSmsInstructions() {
        PhoneMainActivity main = Robolectric.buildActivity(PhoneMainActivity.class).setup().get();
        main.findViewById(R.id.find_phone_sms).performClick();
        assertEquals(FindPhoneActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.find_phone_web).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        // The web screen is built from the very intent the main screen started, so any extras it
        // carries reach PhoneWebActivity.
        PhoneWebActivity webActivity = Robolectric.buildActivity(PhoneWebActivity.class, web).setup().get();
        webActivity.findViewById(R.id.web_alarm).performClick();
        assertAlarmCommand(webActivity);
    }
}
