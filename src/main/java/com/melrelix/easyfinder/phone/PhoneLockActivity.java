/*
 * Screen describing the phone lock feature. onCreate sets the title, wires the up control to
 * LockFinishListener, which finishes the screen, and fills two hint lines from HTML string
 * resources. The other lifecycle methods only call through to the superclass.
 */
package com.melrelix.easyfinder.phone;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.melrelix.easyfinder.R;

/**
 * 手机锁定Activity
 */
public class PhoneLockActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_lock);
		((TextView) findViewById(R.id.text_activity_title)).setText(R.string.phone_lock_phone);
		findViewById(R.id.navi_go_up).setOnClickListener(new LockFinishListener(this));
		TextView pointOne = (TextView) findViewById(R.id.lock_point_one);
		pointOne.setText(Html.fromHtml(getString(R.string.phone_message_point_one)));
		TextView pointTwo = (TextView) findViewById(R.id.lock_point_two);
		pointTwo.setText(Html.fromHtml(getString(R.string.phone_lock_point_two)));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
