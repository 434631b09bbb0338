/*
 * Shows the phone-finding menu and routes its buttons: the up arrow closes the screen, one entry
 * opens PhoneWebActivity and the other opens FindPhoneActivity. The activity is its own click
 * listener, so onCreate must register each button before onClick can see it.
 */
package com.melrelix.easyfinder.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.ui.FindPhoneActivity;

public class PhoneMainActivity extends Activity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		// A null view matches no button and is ignored. Ids not listed fall through the switch
		// with no effect.
		if (v != null) {
			switch(v.getId()) {
			case R.id.navi_go_up:
				finish();
				break;
			case R.id.find_phone_web:
				startActivity(new Intent(getApplicationContext(), PhoneWebActivity.class));
				break;
			case R.id.find_phone_sms:
				startActivity(new Intent(getApplicationContext(), FindPhoneActivity.class));
				break;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_main);
        findViewById(R.id.navi_go_up).setOnClickListener(this);
        ((TextView)findViewById(R.id.text_activity_title)).setText(R.string.phone_main_title);
        
        findViewById(R.id.find_phone_web).setOnClickListener(this);
        findViewById(R.id.find_phone_sms).setOnClickListener(this);
        
	}
	
    @Override
    protected void onResume() {
        super.onResume();
    }

}
