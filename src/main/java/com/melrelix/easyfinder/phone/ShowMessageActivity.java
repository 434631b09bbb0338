/*
 * Screen describing the show-message feature. onCreate sets its title, attaches a
 * FinishClickListener to the up control, and fills two hint lines from string resources. onDestroy
 * and onResume add nothing beyond the superclass.
 */
package com.melrelix.easyfinder.phone;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.melrelix.easyfinder.R;

/**
 * 显示信息Activity
 */
public class ShowMessageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_show_message);
		((TextView) findViewById(R.id.text_activity_title)).setText(R.string.phone_show_message);
		findViewById(R.id.navi_go_up).setOnClickListener(new FinishClickListener(ShowMessageActivity.this));
		TextView pointOne = (TextView) findViewById(R.id.point_one);
		// Html.fromHtml lets the hint string resources carry HTML tags that render as styled text.
		pointOne.setText(Html.fromHtml(getString(R.string.phone_message_point_one)));
		TextView pointTwo = (TextView) findViewById(R.id.point_two);
		pointTwo.setText(Html.fromHtml(getString(R.string.phone_message_point_two)));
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
