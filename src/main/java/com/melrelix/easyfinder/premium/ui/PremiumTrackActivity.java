/*
 * Shows the tracking feature details with a button that starts payment. The intent's source extra
 * is read once in onCreate. When it equals FROM_FAQ_OF_TRACKING, the text and button label switch
 * to an introduction form and an event is logged. onResume sets the premium_upgrade_button
 * visibility from the current feature access each time the screen returns.
 */
package com.melrelix.easyfinder.premium.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melrelix.android.AccountHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.payment.net.PaymentManager;
import com.melrelix.easyfinder.ui.BaseActivity;

public class PremiumTrackActivity extends BaseActivity {
    /**
     * The "source" value that shows the introduction, passed by TipPremiumActivity.
     */
    public static final int FROM_FAQ_OF_TRACKING = 1;

    private Button upgradeButton;
    Intent intent;
    int source;
    Context appContext;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_track);
        appContext = getApplicationContext();
        ((TextView)findViewById(R.id.text_activity_title)).setText(R.string.premium_tracking);
        findViewById(R.id.navi_go_up).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        intent = getIntent();
        // A missing extra gives 0, which leaves the default text. Only 1 selects the introduction
        // form.
        source = intent.getIntExtra("source", 0);
        
        upgradeButton = (Button) findViewById(R.id.tracking_upgrade_button);
        upgradeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Uses the same payment flag 8 as the premium center's upgrade button.
				PaymentManager.startPaymentWithFlag(PremiumTrackActivity.this, PremiumTrackActivity.this.getApplicationContext(), 8);
			}
		});
        
        if (intent != null && source == FROM_FAQ_OF_TRACKING) {
            ((TextView) findViewById(R.id.tracking_end_time)).setText(R.string.premium_introduction2);
            upgradeButton.setText(R.string.label_start);
            EventTracker.logEvent(appContext, "11500");
            LogUtil.debug("Flurry", "11500");
        }
    }

	@Override
    protected void onResume() {
    	super.onResume();
    	// Checked on each resume, so a change in feature access while the screen was away is
    	// reflected.
    	if (AccountHelper.canUseFullFeatures(this)) {
    		findViewById(R.id.premium_upgrade_button).setVisibility(View.VISIBLE);
    	} else {
    		findViewById(R.id.premium_upgrade_button).setVisibility(View.GONE);
    	}
    }
}
