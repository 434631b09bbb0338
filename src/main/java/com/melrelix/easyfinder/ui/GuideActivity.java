/*
 * Shows a four-page onboarding pager whose indicator image follows the selected page, logging a
 * tracking event on most page changes, and ends with a button that opens either a premium guide or
 * the main screen. onCreate builds the pages, wires the pager and button, registers a receiver for
 * a finish action, and stores the SIM subscriber ID in encrypted preferences. Analytics sessions
 * start in onResume and end in onPause. The receiver registered in onCreate is unregistered in
 * onDestroy, so those two calls must stay paired.
 */
package com.melrelix.easyfinder.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.android.AccountHelper;
import com.melrelix.easyfinder.core.NqLogger;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.SettingKey;
import com.melrelix.easyfinder.core.UserInfoKey;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName GuideActivity
 * @Description 引导页
 */
public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewPager pager;
	private List<View> guideViews;
	private ImageView indicator;
	/**
	 * Built once with the activity so that the same instance is registered in onCreate and
	 * unregistered in onDestroy; unregistering an instance that was never registered throws
	 * IllegalArgumentException.
	 */
	private BroadcastReceiver finishReceiver = new FinishActivityReceiver(this); 
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		View guide1 = View.inflate(this, R.layout.layout_guide1, null);
		View guide2 = View.inflate(this, R.layout.layout_guide2, null);
		View guide3 = View.inflate(this, R.layout.layout_guide3, null);
		View guide4 = View.inflate(this, R.layout.layout_guide4, null);
		// The order of these adds fixes the page order, and positions 0 to 3 in onPageSelected and
		// onClick rely on it.
		guideViews = new ArrayList<View>();
		guideViews.add(guide1);
		guideViews.add(guide2);
		guideViews.add(guide3);
		guideViews.add(guide4);
		
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new GuidePagerAdapter(this, guideViews));
		pager.setOnPageChangeListener(this);
		
		findViewById(R.id.btn_gets_started).setOnClickListener(this);
		indicator = (ImageView) findViewById(R.id.img_indicator);
		
		registerReceiver(finishReceiver, new IntentFilter("com.melrelix.action.FINISH_ACTIVITY"));
		//记录手机当前sim卡的IMSI
		String imsi = CommonUtils.getSubscriberId(this);
		// Written on every creation of this screen, so it replaces any subscriber ID stored
		// earlier.
		PrefsRegistry.getInstance2(this).antilostPrefs.setEncryptedString(SettingKey.imsi, imsi);
		
		//统计事件
		NqLogger.logEvent("1100");
		EventTracker.logEvent(getApplicationContext(),"1100");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishReceiver);
	}

	@Override
	public void onPageSelected(int position) {
		// Every known position shows the indicator and sets its drawable, but only positions 1 to
		// 3 log an event here. Any position past the four pages falls to default and changes
		// nothing.
		switch (position) {
		case 0:
			indicator.setVisibility(View.VISIBLE);
			indicator.setBackgroundResource(R.drawable.indicator_1);
			break;
		case 1:
			indicator.setVisibility(View.VISIBLE);
			indicator.setBackgroundResource(R.drawable.indicator_2);
			
			NqLogger.logEvent("1112");
			EventTracker.logEvent(getApplicationContext(),"1112");
			break;
		case 2:
			indicator.setVisibility(View.VISIBLE);
			indicator.setBackgroundResource(R.drawable.indicator_3);
			
			NqLogger.logEvent("1113");
			EventTracker.logEvent(getApplicationContext(),"1113");
			break;
		case 3:
			indicator.setVisibility(View.VISIBLE);
			indicator.setBackgroundResource(R.drawable.indicator_4);
			
			NqLogger.logEvent("1114");
			EventTracker.logEvent(getApplicationContext(),"1114");
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//统计session结束
		EventTracker.endSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//统计session开始
		EventTracker.startSession(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_gets_started:
			// Holds the first-run and premium-guide flags read and written below; the IMSI went to
			// a different preference store.
			PrefStore prefs = PrefsRegistry.getInstance2(this).netqinPrefs;
			
			// Zero-based. For example, a click on the third page (position 2) logs 1117 and passes
			// Pager=3 to the premium guide.
			final int currentPage = pager.getCurrentItem(); //当前页面
			//按当前页面统计点击开始使用
			switch(currentPage){
			case 0:
				NqLogger.logEvent("1115");
				EventTracker.logEvent(getApplicationContext(),"1115");
				break;
			case 1:
				NqLogger.logEvent("1116");
				EventTracker.logEvent(getApplicationContext(),"1116");
				break;
			case 2:
				NqLogger.logEvent("1117");
				EventTracker.logEvent(getApplicationContext(),"1117");
				break;
			case 3:
				NqLogger.logEvent("1118");
				EventTracker.logEvent(getApplicationContext(),"1118");
				break;
			}
			
			//检查是否需要展示Premium引导页
			boolean isShow = prefs.getBooleanOr(UserInfoKey.isShowPremiumGuidePage, false);
			// The flag defaults to false when it was never stored, so the premium guide opens only
			// if it has not been marked shown and the account can use full features. This screen
			// never sets that flag itself.
			if (!isShow && AccountHelper.canUseFullFeatures(this)) {// 没有展示Premium引导页
				Intent intent = new Intent(this, PremiumGuideActivity.class);
				intent.putExtra("Pager", currentPage+1);
				startActivity(intent);
			} else {
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
			}
			
			//已经展示引导页
			prefs.setBoolean(UserInfoKey.isFirstRun, false);
			finish();
			break;
		}
	}
}
