/*
 * Shows the membership screen in portrait with no title bar and, when launched with
 * startSubscribe, starts payment for clientScenceId at once. A static instance field holds the
 * live activity from onCreate to onDestroy. refresh re-runs onResume, which calls the empty
 * reloadContent hook.
 */
package com.melrelix.easyfinder.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.payment.net.PaymentManager;

public class MemberActivity extends BaseActivity {
	private static MemberActivity instance;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.member_activity);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		Intent intent = getIntent();
		boolean startSubscribe = intent.getBooleanExtra("startSubscribe", false);
		int clientScenceId = intent.getIntExtra("clientScenceId", 0);
		
		if (startSubscribe) {
			PaymentManager.startPaymentWithFlag(this, getApplicationContext(), clientScenceId);
		}
		instance = this;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		reloadContent();
	}
	
	@Override
	public void refresh() {
		onResume();
	}
	
	public void reloadContent() {
	}
}
