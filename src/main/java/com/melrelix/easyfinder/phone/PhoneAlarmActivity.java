/*
 * Screen describing the sound alarm feature. It sets the title and two hint lines parsed from HTML
 * string resources, and wires the up control to close the screen. The test button triggers an
 * alarm through AlarmTestListener, and each visible period is bracketed by an EventTracker
 * session.
 */
package com.melrelix.easyfinder.phone;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.EventTracker;

/**
 * 手机报警Activity
 */
public class PhoneAlarmActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_sound_alarm);
		((TextView) findViewById(R.id.text_activity_title)).setText(R.string.phone_sound_alarm);
		findViewById(R.id.navi_go_up).setOnClickListener(new AlarmFinishListener(this));
		TextView pointOne = (TextView) findViewById(R.id.alarm_point_one);
		pointOne.setText(Html.fromHtml(getString(R.string.phone_message_point_one)));
		TextView pointTwo = (TextView) findViewById(R.id.alarm_point_two);
		pointTwo.setText(Html.fromHtml(getString(R.string.phone_alarm_point_two)));
		findViewById(R.id.alarm_test_button).setOnClickListener(new AlarmTestListener(this));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with startSession in onResume, so every pause closes the tracked session opened on
		// the last resume.
		EventTracker.endSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventTracker.startSession(this);
	}
	
}
