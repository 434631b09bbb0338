/*
 * Shows the account's premium status and offers upgrade, license-key and feature-detail actions.
 * onCreate only finds views and wires clicks. onResume reads the account id, level name, expiry
 * and feature access from AccountHelper each time the screen returns, so changes made in the
 * payment or license screens appear without a restart. The overflow button opens a string menu
 * whose items itemClickListener handles by position, so the item order built in onClick and the
 * position checks must stay in step. Tracking, wipe and upgrade clicks each log an event code
 * before acting.
 */
package com.melrelix.easyfinder.premium.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.melrelix.android.AccountHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.MenuPopupHelper;
import com.melrelix.easyfinder.payment.net.PaymentManager;
import com.melrelix.easyfinder.ui.BaseActivity;

public class PremiumCenterActivity extends BaseActivity implements View.OnClickListener {
	private View overflowButton;
	
	/**
	 * Set in onResume from canUseFullFeatures. It decides which upgrade-button and icon state is
	 * shown.
	 */
	private boolean premium;
	
	/**
	 * Expiry text from AccountHelper, refreshed in onResume. It is shown only when non-empty and
	 * the account is a member.
	 */
	private String premiumExpiry;
	
    private TextView premiumDataView;
	private TextView premiumStyleView;
	private TextView accountIdView;
	
	private Context appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.premium_center);
		appContext = getApplicationContext();
		((TextView)findViewById(R.id.text_activity_title)).setText(R.string.premium_center_title);
		premiumDataView = (TextView) findViewById(R.id.premium_data);
		premiumStyleView = (TextView) findViewById(R.id.premium_style);
		accountIdView = (TextView) findViewById(R.id.account_id);
		overflowButton = findViewById(R.id.ic_action_overflow);
		// The overflow button is made visible here and kept in overflowButton as the anchor for
		// the popup menu.
		overflowButton.setVisibility(View.VISIBLE);
		findViewById(R.id.ic_action_overflow).setOnClickListener(this);
		findViewById(R.id.navi_go_up).setOnClickListener(this);
		
		findViewById(R.id.premium_track).setOnClickListener(this);
		findViewById(R.id.premium_wipe).setOnClickListener(this);
		findViewById(R.id.upgrade_button).setOnClickListener(this);
	}

	/**
	 * Positions follow the menuItems array built for the overflow button: 0 is the license-key
	 * entry and 1 is the quit entry. Position 1 exists only in the two-item menu.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position == 0) {
				// Premium License Key
			    Intent intent = new Intent(getApplicationContext(), AssignPremiumActivity.class);
			    // SINGLE_TOP reuses an AssignPremiumActivity already on top of the task instead of
			    // stacking another copy.
			    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    startActivity(intent);
			} else if (position == 1) {
				// Quit premium
				
				showQuitDialog();
			}
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.navi_go_up:
            finish();
            break;
        case R.id.premium_track:
			EventTracker.logEvent(appContext, "11602");
			LogUtil.debug("Flurry", "11602");
            startActivity(new Intent(this, PremiumTrackActivity.class));
            break;
        case R.id.premium_wipe:
        	EventTracker.logEvent(appContext, "11604");
        	LogUtil.debug("Flurry", "11604");
            startActivity(new Intent(this, PremiumWipeActivity.class));
            break;
        case R.id.upgrade_button:
        	EventTracker.logEvent(appContext, "11601");
        	LogUtil.debug("Flurry", "11601");
        	// Flag 8 is passed to PaymentManager unchanged. The track and wipe screens start
        	// payment with the same value.
        	PaymentManager.startPaymentWithFlag(PremiumCenterActivity.this, PremiumCenterActivity.this.getApplicationContext(), 8);
            break;
        case R.id.ic_action_overflow:
        	// the quit item is offered only to non-basic accounts outside channel 16
			String[] menuItems = null;
			// Example: a full-features account gets only the license-key item whatever its
			// channel, and so does any account on channel 16.
			if (!AccountHelper.canUseFullFeatures(getApplicationContext())
					&& !"16".equals(CommonUtils.getChannelId(getApplicationContext()))) {
				menuItems = new String[] { getString(R.string.premium_license_key),
						getString(R.string.premium_upgrade_quit) };
			} else {
				menuItems = new String[] { getString(R.string.premium_license_key) };
			}
			MenuPopupHelper.showStringMenu(this, menuItems, itemClickListener, overflowButton);
        }
    }

    /**
     * Builds a dialog from the custom_dialog2 layout with the quit tip as its message and OK on
     * the close button. Each button's listener dismisses the dialog.
     */
    final void showQuitDialog() {
		final Dialog dlg = new Dialog(this, R.style.CustomDialog);
		View view = View.inflate(this, R.layout.custom_dialog2, null);

		((TextView) view.findViewById(R.id.dialog_message)).setText(R.string.premium_upgrade_quit_tip);

		View cancelButton = view.findViewById(R.id.btn_cancel);
		View okButton = view.findViewById(R.id.btn_close);
		((Button) okButton).setText(R.string.label_ok);
		dlg.setContentView(view);
		dlg.show();
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}

		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
    }
    
	@Override
	protected void onResume() {
		super.onResume();
        accountIdView.setText(getString(R.string.premium_account_id, AccountHelper.getUid(this)));
        
        String level = AccountHelper.getLevelName(this);
        premiumStyleView.setText(level);
        
        premiumExpiry = AccountHelper.getExpiredTime(getApplicationContext());
        premium = AccountHelper.canUseFullFeatures(this);
        // With full features the upgrade button is visible and the number icon uses premium_basic.
        // Otherwise the button is gone and premium_icon is used.
        if (premium) {
        	findViewById(R.id.upgrade_button).setVisibility(View.VISIBLE);
        	findViewById(R.id.number_icon).setBackgroundResource(R.drawable.premium_basic);
        } else {
        	findViewById(R.id.upgrade_button).setVisibility(View.GONE);
        	findViewById(R.id.number_icon).setBackgroundResource(R.drawable.premium_icon);
        }
        // Example: a member with an expiry string sees the formatted expiry line. An empty string,
        // or a non-member, hides the line entirely.
        if (!TextUtils.isEmpty(premiumExpiry) && AccountHelper.isMember(getApplicationContext())) {
            premiumDataView.setVisibility(View.VISIBLE);
            premiumDataView.setText(getString(R.string.premium_expired_data, premiumExpiry));
        } else {
        	premiumDataView.setVisibility(View.GONE);
        }
	}
}
