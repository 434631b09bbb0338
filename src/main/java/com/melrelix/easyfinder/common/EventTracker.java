package com.melrelix.easyfinder.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's analytics: each event, with its values, and each screen session is handed to the
 * analytics tracker.
 */
public class EventTracker {

	private static final String TRACKING_ID = "UA-00000000-0";

	public static void logEvent(Context context, String eventId, String... values) {
		GoogleAnalytics.getInstance(context).getTracker(TRACKING_ID)
				.sendEvent("event", eventId, TextUtils.join(",", values), null);
	}

	public static void onEvent(Context context, String eventId) {
		logEvent(context, eventId);
	}

	public static void logEventValue(Context context, String eventId, String value) {
		logEvent(context, eventId, value);
	}

	public static void startSession(Activity activity) {
		EasyTracker.getInstance().activityStart(activity);
	}

	public static void endSession(Activity activity) {
		EasyTracker.getInstance().activityStop(activity);
	}

	public static void onStartSession(Activity activity) {
		startSession(activity);
	}

	public static void onEndSession(Activity activity) {
		endSession(activity);
	}

	/** Today as yyyyMMdd. */
	public static String getToday() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	/** Clears the uploaded flag when the stored day is not today; the caller stores the day. */
	public static void resetActivenessIfNewDay(Context context, Object dayKey, Object uploadedKey) {
		PrefStore prefs = PrefsRegistry.getInstance(context).antilostPrefs;
		if (!getToday().equals(prefs.getString(dayKey))) {
			prefs.setBoolean(uploadedKey, false);
		}
	}
}
