/*
 * Shows a guide screen with a title, an HTML-formatted tip and yes/no buttons. Yes hands off to
 * PaymentManager with flag 1 and leaves this screen open; no, or the back key, opens MainActivity
 * and closes it. onCreate marks the page as shown in the user-info prefs, which SplashActivity
 * checks before routing here, and registers a broadcast receiver that onDestroy unregisters, so
 * the two calls must stay paired.
 */
package com.melrelix.easyfinder.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.MenuPopupHelper;
import com.melrelix.easyfinder.core.NqLogger;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.UserInfoKey;
import com.melrelix.easyfinder.payment.net.PaymentManager;

public class PremiumGuideActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Receiver built around this activity; it is registered only in onCreate, and unregistering
	 * one that was never registered throws IllegalArgumentException in onDestroy.
	 */
	private BroadcastReceiver finishReceiver = new FinishActivityReceiver(this);
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		
		switch(v.getId()) {
		// 是
		case R.id.btn_yes:
			// Unlike the no branch, this one does not finish the activity, so the guide stays on
			// the back stack behind the payment flow.
			PaymentManager.startPaymentWithFlag(this, this, 1);
			NqLogger.logEvent("1120");
			EventTracker.logEvent(this, "1120");
			break;
			
		// 否
		case R.id.btn_no:
			intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			NqLogger.logEvent("1121");
			EventTracker.logEvent(this, "1121");
			// Finishing after startActivity drops the guide from the back stack, so back from
			// MainActivity does not return here.
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_premium_guide);

		TextView title = (TextView) findViewById(R.id.text_activity_title);
		title.setText(R.string.premium_features);

		TextView premiumTip = (TextView) findViewById(R.id.text_premium_tip);
		// The string is parsed as HTML, so any tags in it render as styling instead of showing as
		// text.
		premiumTip.setText(Html.fromHtml(getString(R.string.premium_tip)));

		// 10 dp is converted to pixels for the device density and used as left padding, since the
		// up arrow beside the title is hidden.
		title.setPadding(MenuPopupHelper.dpToPx(this, 10), 0, 0, 0);

		// 取消返回箭头
		findViewById(R.id.navi_go_up).setVisibility(View.GONE);
		findViewById(R.id.btn_yes).setOnClickListener(this);
		findViewById(R.id.btn_no).setOnClickListener(this);

		// 记录引导页已显示
		PrefStore settings = PrefsRegistry.getInstance2(this).userInfoPrefs;
		// Saved before anything else can close the screen, so SplashActivity will not route here
		// again on later launches.
		settings.setBoolean(UserInfoKey.isShowPremiumGuidePage, true);
		
		registerReceiver(finishReceiver, new IntentFilter("com.nq.action.FINISH_ACTIVITY"));
		// Falls back to 5 when the launching intent carries no Pager extra; the value is only
		// logged.
		int pager = getIntent().getIntExtra("Pager", 5);
		NqLogger.logInt("1119", pager);
		EventTracker.logEvent(getApplicationContext(), "1119", pager + "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back behaves like the no button but without its events; the key is still handed to super
		// afterwards.
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}


}
