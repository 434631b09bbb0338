/*
 * Shows a screen whose one action asks MainService to sound the alarm, and whose up arrow closes
 * it. The request goes out as a started-service intent, so the activity neither waits for a result
 * nor shows one.
 */
package com.melrelix.easyfinder.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.service.MainService;

public class PhoneWebActivity extends Activity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.navi_go_up:
				finish();
				break;
			case R.id.web_alarm:
				// The intent from MainService.createIntent with code 27 gets CMD_ALARM under the
				// AntiLostCommand extra before startService sends it.
				Intent antiLostIntent = MainService.createIntent(getApplicationContext(), 27);
				antiLostIntent.putExtra("AntiLostCommand", MainService.CMD_ALARM);
				startService(antiLostIntent);
				break;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_web_operate);
        findViewById(R.id.navi_go_up).setOnClickListener(this);
        ((TextView)findViewById(R.id.text_activity_title)).setText(R.string.phone_web_title);
        
        findViewById(R.id.web_alarm).setOnClickListener(this);
	}
	
    @Override
    protected void onResume() {
        super.onResume();
    }

}
