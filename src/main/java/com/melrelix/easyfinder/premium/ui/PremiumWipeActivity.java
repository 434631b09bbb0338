/*
 * Shows the data-wipe feature details with an upgrade button that starts payment with flag 8, the
 * same flag the other premium screens pass. onResume shows premium_upgrade_button only while
 * AccountHelper reports full features, and it re-checks on each return to the screen.
 */
package com.melrelix.easyfinder.premium.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melrelix.android.AccountHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.payment.net.PaymentManager;
import com.melrelix.easyfinder.ui.BaseActivity;

public class PremiumWipeActivity extends BaseActivity {
    private Button wipeUpgradeButton;
    Context appContext;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_wipe);
        appContext = getApplicationContext();
        ((TextView)findViewById(R.id.text_activity_title)).setText(R.string.premium_wipe_data);
        findViewById(R.id.navi_go_up).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        wipeUpgradeButton = (Button) findViewById(R.id.wipe_upgrade_button);
        // PremiumWipeActivity.this is needed inside the anonymous listener, where plain this would
        // be the listener.
        wipeUpgradeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				PaymentManager.startPaymentWithFlag(PremiumWipeActivity.this, PremiumWipeActivity.this.getApplicationContext(), 8);
			}
		});
    }

	@Override
    protected void onResume() {
    	super.onResume();
    	// Same visibility rule as PremiumTrackActivity.onResume.
    	if (AccountHelper.canUseFullFeatures(this)) {
    		findViewById(R.id.premium_upgrade_button).setVisibility(View.VISIBLE);
    	} else {
    		findViewById(R.id.premium_upgrade_button).setVisibility(View.GONE);
    	}
    }
}
