package com.melrelix.easyfinder.premium.ui;

import android.app.Activity;
import android.os.Bundle;

import com.melrelix.easyfinder.common.CommonUtils;

/**
 * The premium licence key entry of PremiumCenterActivity's overflow menu. As in the tracking and
 * wipe-data screens, the licence key is handled on the payment page, which this opens in the
 * browser before it finishes.
 */
public class AssignPremiumActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.openPaymentPage(getApplicationContext());
		finish();
	}
}
