/*
 * Dialog-styled activity prompting the user to sign in. It calls finish at once when an account
 * already exists. Otherwise it sets the message and wires the OK and cancel buttons to listeners
 * that receive the intent's type.
 */
package com.melrelix.easyfinder.smart;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.melrelix.android.AccountHelper;
import com.melrelix.easyfinder.R;

public class TipLoginDialog extends Activity {

	int state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.dialog_login);
		// finish does not end onCreate, so the rest of the setup still runs on an instance that is
		// about to close.
		if (!AccountHelper.isAccountEmpty(getApplicationContext())) {
			this.finish();
		}

		// type is 0 when the extra is absent. Only 1 replaces the layout's default message; any
		// other value keeps it.
		int type = getIntent().getIntExtra("type", 0);
		TextView messageText = (TextView) findViewById(R.id.tip_message);
		if (type == 1) {
			messageText.setText(R.string.smart_login_tip);
		}
		findViewById(R.id.sms_button_ok).setOnClickListener(
				new TipLoginSignInClickListener(this, type));
		findViewById(R.id.sms_button_cancel).setOnClickListener(
				new TipLoginReportClickListener(this, type));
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
