/*
 * Schedules a one-shot alarm that starts MainService, at an absolute wall-clock time, with the
 * intent MainService.createIntent builds for a command.
 */
package com.melrelix.easyfinder.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.melrelix.easyfinder.service.MainService;

/**
 * Starts MainService with a command at a given time, through the alarm service.
 */
public class AlarmScheduler
{
    /**
     * A call with the same requestCode and an equal intent reuses the PendingIntent and updates
     * its extras, and set then replaces the alarm already scheduled for it.
     */
    public static void scheduleServiceTask(Context context, int requestCode, int command, long triggerAtMillis)
    {
        PendingIntent operation = PendingIntent.getService(context, requestCode,
                MainService.createIntent(context, command), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP reads triggerAtMillis as System.currentTimeMillis time and wakes the device
        // if it sleeps.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
    }
}
