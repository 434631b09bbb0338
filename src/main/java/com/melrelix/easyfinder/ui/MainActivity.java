/*
 * Runs the app's home screen: a panel of feature entries that can collapse, a set of one-time
 * hints, and exit handling on the back key. onCreate binds the views and routes their clicks and
 * touches to this activity. onClick then sends each view id to another screen or to the overflow
 * menu. onResume and onWindowFocusChanged choose which hint to show. Each hint is gated by boolean
 * flags in settingsStore; a flag is set when its hint plays, and onDestroy forces several flags to
 * their finished state. The uninstall tip and the sign-in tip are popup windows built on demand
 * and set back to null when dismissed.
 */
package com.melrelix.easyfinder.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melrelix.android.AccountHelper;
import com.melrelix.android.NotificationHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.account.ui.SignInChoiceActivity;
import com.melrelix.easyfinder.appupdate.UpdateDownloaderActivity;
import com.melrelix.easyfinder.backup.contact.FindMyContactsActivity;
import com.melrelix.easyfinder.common.DialogUtils;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.AccountKey;
import com.melrelix.easyfinder.core.MenuPopupHelper;
import com.melrelix.easyfinder.core.NqLogger;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.SettingKey;
import com.melrelix.easyfinder.core.UserInfoKey;
import com.melrelix.easyfinder.payment.net.PaymentManager;
import com.melrelix.easyfinder.service.MainService;
import com.melrelix.easyfinder.smart.SmartFinderActivity;
import com.melrelix.easyfinder.smart.SmartSettings;

import java.util.TimerTask;

/**
 * The activity is its own gesture, click and touch listener, so one instance receives callbacks
 * from many views; onClick and onTouch tell them apart by view id.
 */
public class MainActivity extends BaseActivity implements OnGestureListener, OnClickListener, OnTouchListener {

	View getLostLayout;
	View mainLayout;

	View spreadView;
	private View getLostText;

	private View overflow_menu;

	PopupWindow uninstall_window;
	private PopupWindow signInWindow;
	ImageView dropDownIcon, palletView;
	private ImageView point;
	ImageView onePoint;
	AnimationDrawable pointAnim;
	private AnimationDrawable whiteAnim;
	/**
	 * Set once the exit dialog has been shown by this instance, so later back presses in the same
	 * instance skip straight to the double-press exit path.
	 */
	private boolean exitDialogShown;
	PrefStore settingsStore;
	/**
	 * True after a first back press has shown the exit toast; a back press while it is still true
	 * finishes the activity.
	 */
	boolean exitPending;
	/**
	 * Y position of the last ACTION_DOWN on the pallet view, compared against the later MOVE and
	 * UP events in onTouch.
	 */
	private float lastY = 0;
	private TextView tv_smart_enable;
	String[] overflow_menu_titles;
	private GestureDetector gesture;
	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy; it is null
	 * whenever no instance exists.
	 */
	public static Activity mainActi = null;
	Handler handler = new MainActivityHandler(this);
	private AdapterView.OnItemClickListener menuItemListener = new MainActivityMenuItemClickListener(this);
	/**
	 * Set when the sign-in tip is closed with its close icon; while true, the sign-in slide-in is
	 * not started again. Only onDestroy resets it.
	 */
	private boolean isSignInPopupDismiss;
	private TimerTask guideToMemberTask = new MemberGuideTask(this);

	/**
	 * Serves both the launch intent (from onCreate) and intents delivered later (from
	 * onNewIntent). A missing startSubscribe defaults to false, and a missing clientScenceId
	 * defaults to 0.
	 */
	private void handleIntentExtras(Intent intent) {
		boolean startSubscribe = intent.getBooleanExtra("startSubscribe", false);
		int clientScenceId = intent.getIntExtra("clientScenceId", 0);

		if (startSubscribe) {
			PaymentManager.startPaymentWithFlag(this, getApplicationContext(), clientScenceId);
		}
		// the finished download's notification, tapped from another screen: its install prompt
		if (intent.getBooleanExtra("isUpdateSoftShowDialog", false)) {
			startActivity(new Intent(this, UpdateDownloaderActivity.class));
		}
	}

	/**
	 * isShouldGuideMember is cleared and notification 3 is cancelled before membership is checked,
	 * so the guide is used up even for members, who then see no dialog.
	 */
	final void showMemberGuideDialog() {
		settingsStore.setBoolean(UserInfoKey.isShouldGuideMember, false);
		NotificationHelper.cancelNotification(getApplicationContext(), 3);
		if(AccountHelper.isMember(getApplicationContext())) {
			return;
		}
		AlertDialog.Builder builder = DialogUtils.createDialogBuilder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.guide_to_member_dialog));
		builder.setPositiveButton(getString(R.string.smart_upgrade_button), new MainActivityPaymentDialogClickListener(this));
		builder.setNegativeButton(getString(R.string.label_cancel), new MainActivityNoOpClickListener(this));
		builder.setOnCancelListener(new MainActivityNoOpCancelListener(this));
		builder.show();
	}

	/**
	 * Set by hideGetLostLayout; onResume clears it after the sign-in slide-in has been considered,
	 * and it stays true while that step is held back.
	 */
	private boolean shouldGuideRegister;

	private void hideGetLostLayout() {
		// Runs once per install. shouldGuideRegister is only kept in memory and is read by
		// onResume.
		if (settingsStore.getBooleanOr(UserInfoKey.isFirstSeePhoneGetsLost, true))
		{
			settingsStore.setBoolean(UserInfoKey.isFirstSeePhoneGetsLost, false);
			shouldGuideRegister = true;
			if(!settingsStore.getBooleanOr(UserInfoKey.isGuideDone, false)) {
				settingsStore.setBoolean(UserInfoKey.isGuideDone, true);
			}
		}
		// mainLayout's visibility is not changed here; the listener attached below reacts when the
		// slide-out ends.
		View textView = findViewById(R.id.text);
		textView.setVisibility(View.GONE);
		Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
		mainLayout.startAnimation(slideDown);
		slideDown.setAnimationListener(new MainAnimationListener(this));
	}

	/**
	 * Every caller invokes this only while mainLayout is GONE, to bring the collapsed panel back
	 * with the push-up animation on the pallet.
	 */
	private void showMainPanel() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_up_alpha);
		palletView.startAnimation(animation);
		animation.setAnimationListener(new MainActivityPushUpAnimationListener(this));
	}

	/**
	 * Called from onResume only while isFirstSeePhoneGetsLost is still true and
	 * isPhoneGetsLostAnimPlayed is false.
	 */
	private void shakeDropDownArrow() {
		Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_arrow);
		dropDownIcon.startAnimation(shakeAnim);
		shakeAnim.setAnimationListener(new MainActivityShakeAnimationListener(this));
	}

	/**
	 * Once whiteAnim is running, onWindowFocusChanged sees it and opens the uninstall tip.
	 */
	private void showWhitePoint() {
		point.setVisibility(View.VISIBLE);
		whiteAnim.start();
	}

	private TextView signInTipText;

	/**
	 * A new content view is inflated on each call, but the window is built only when
	 * uninstall_window is null. Both the tip itself and its close button route to onClick.
	 */
	private void showUninstallTip() {
		View uninstall_view = View.inflate(this, R.layout.uninstall_tip_window, null);
		uninstall_view.findViewById(R.id.close).setOnClickListener(this);
		uninstall_view.setOnClickListener(this);
		TextView uninstall_tip_text = (TextView) uninstall_view.findViewById(R.id.uninstall_tip_text);
		uninstall_tip_text.setText(Html.fromHtml(getResources().getString(R.string.uninstall_tip_pop)));
		if (uninstall_window == null) {
			uninstall_window = new PopupWindow(uninstall_view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		uninstall_window.update();
		uninstall_window.setTouchable(true);
		// The tip is not focusable and ignores outside touches, so it stays up until a click on it
		// reaches onClick or the activity is destroyed.
		uninstall_window.setFocusable(false);
		uninstall_window.setOutsideTouchable(false);
		// The overflow icon only supplies the window token; the tip sits at the top-right of that
		// window.
		uninstall_window.showAtLocation(overflow_menu, Gravity.TOP | Gravity.RIGHT, 0, 0);
	}

	/**
	 * Setting the field to null makes the next showUninstallTip build a new window. A window that
	 * exists but is not showing is left untouched.
	 */
	private void dismissUninstallTip() {
		if (uninstall_window != null && uninstall_window.isShowing()) {
			uninstall_window.dismiss();
			uninstall_window = null;
		}
	}

	/**
	 * The tip text depends on membership; onResume refreshes it in the same way while the window
	 * is showing.
	 */
	final void showSignInTip() {
		View signInView = View.inflate(this, R.layout.sign_in_pop, null);
		signInView.setOnClickListener(this);
		signInTipText = (TextView) signInView.findViewById(R.id.text_sign_in_tip);
		signInTipText.setText(AccountHelper.isMember(this) ? R.string.not_sign_in_member : R.string.not_sign_in);
		TextView signInNowText = (TextView) signInView.findViewById(R.id.text_sign_in_now);
		signInNowText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		signInNowText.getPaint().setAntiAlias(true);// 抗锯齿
		signInView.findViewById(R.id.ic_close).setOnClickListener(this);
		if (signInWindow == null) {
			signInWindow = new PopupWindow(signInView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		signInWindow.update();
		signInWindow.setTouchable(true);
		signInWindow.setFocusable(false);
		signInWindow.setOutsideTouchable(false);
		// Shown 80 dp down from the top of the title bar's window.
		signInWindow.showAtLocation((View) findViewById(R.id.activity_title), Gravity.TOP, 0, MenuPopupHelper.dpToPx(this, 80));
	}

	/**
	 * Also slides getLostText back up, undoing the 40 dp shift. Nothing happens when no tip is
	 * showing.
	 */
	private void dismissSignInTip() {
		if (signInWindow != null && signInWindow.isShowing()) {
			signInWindow.dismiss();
			signInWindow = null;
			hideSignInPopupAnim();
		}
	}

	/**
	 * Moves getLostText down 40 dp over 300 ms and holds it there through fillAfter. The animation
	 * starts only when no sign-in window exists, and only a started animation reaches its end
	 * listener.
	 */
	final void showSignInPopupAnim() {
		Animation anim = new TranslateAnimation(0, 0, 0, MenuPopupHelper.dpToPx(this,40));
		anim.setDuration(300);
		anim.setFillAfter(true);
		if(signInWindow == null) {
			getLostText.startAnimation(anim);
		}
		anim.setAnimationListener(new MainActivityAnimationEndListener(this));
	}

	/**
	 * Reverses showSignInPopupAnim, moving from 40 dp back to 0 over 300 ms.
	 */
	private void hideSignInPopupAnim() {
		Animation anim = new TranslateAnimation(0, 0, MenuPopupHelper.dpToPx(this,40), 0);
		anim.setDuration(300);
		anim.setFillEnabled(true);
		anim.setFillAfter(true);
		getLostText.startAnimation(anim);
	}

	/**
	 * Every touch is fed to the gesture detector before normal dispatch, so onFling sees swipes
	 * even when a child view consumes the events. The detector's result is ignored here.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		gesture.onTouchEvent(e);
		return super.dispatchTouchEvent(e);
	}

	@Override
	public void onClick(View v) {
		// A new handler is made for each click and is used only to delay MainActivityStopRunnable
		// by 500 ms in the smart-finder case.
		Handler handler = new Handler();
		switch (v.getId()) {
		case R.id.layout_smart_finder:
			NqLogger.logEvent("1301");
			EventTracker.logEvent(getApplicationContext(), "1301");
			Intent intent = new Intent(this, SmartFinderActivity.class);
			// If the first-run dot animation is still playing, it is recorded as played and
			// SmartFinderActivity is told so through an intent extra.
			if (pointAnim.isRunning()) {
				settingsStore.setBoolean(UserInfoKey.isSmartFinderAnimPlayed, true);
				intent.putExtra(UserInfoKey.isSmartFinderAnimPlayed.toString(), true);
				handler.postDelayed(new MainActivityStopRunnable(this), 500);
			}
			startActivity(intent);
			break;
		case R.id.layout_find_phone:
			NqLogger.logEvent("1302");
			EventTracker.logEvent(getApplicationContext(), "1302");
			startActivity(new Intent(this, FindPhoneActivity.class));
			break;
		case R.id.layout_find_contacts:
			NqLogger.logEvent("1303");
			EventTracker.logEvent(getApplicationContext(), "1303");
			Intent findContactsIntent = new Intent(this, FindMyContactsActivity.class);
			findContactsIntent.putExtra("FromActivity", 1);
			startActivity(findContactsIntent);
			break;
		case R.id.layout_wipe_data:
			NqLogger.logEvent("1304");
			EventTracker.logEvent(getApplicationContext(), "1304");
			startActivity(new Intent(getApplicationContext(), WipeDataActivity.class));
			break;
		case R.id.layout_24hr_tracking:
			NqLogger.logEvent("1305");
			EventTracker.logEvent(getApplicationContext(), "1305");
			startActivity(new Intent(getApplicationContext(), TrackingActivity.class));
			break;

		case R.id.layout_get_lost:
		case R.id.text_get_lost:
			NqLogger.logEvent("1306");
			EventTracker.logEvent(getApplicationContext(), "1306");
			// The two checks run in this order. A visible panel starts sliding out, and only a
			// panel that is already GONE is brought back, because hideGetLostLayout does not
			// change mainLayout's visibility itself.
			if (mainLayout.getVisibility() == View.VISIBLE) {
				hideGetLostLayout();
			}
			if(mainLayout.getVisibility() == View.GONE){
				showMainPanel();
			}
			break;
		case R.id.white_point:
		case R.id.uninstall_tip:
		case R.id.close:
			dismissUninstallTip();
			// Tapping the dot or the tip also marks the guide done, which lets the sign-in tip be
			// offered later.
			settingsStore.setBoolean(UserInfoKey.isGuideDone, true);
			if (whiteAnim.isRunning()) {
				whiteAnim.stop();
				point.setVisibility(View.GONE);
			}
			// falls through: the overflow menu is opened as well
		case R.id.ic_action_overflow:
			NqLogger.logEvent("2000");
			EventTracker.logEvent(getApplicationContext(), "2000");
			MenuPopupHelper.showAdapterMenu(this, new MenuAdapter(this), menuItemListener, overflow_menu);
			// Opening the menu also closes any sign-in tip.
			dismissSignInTip();
			break;
		case R.id.ic_close:
			dismissSignInTip();
			isSignInPopupDismiss = true;
			break;
		case R.id.sign_in_pop:
			dismissSignInTip();
			NqLogger.logEvent("1307");
			EventTracker.logEvent(getApplicationContext(), "1307");
			Intent signIntent = new Intent(this, SignInChoiceActivity.class);
			signIntent.putExtra("FromActivity", 1);
			startActivity(signIntent);
			break;
		// Clicks on the pallet are ignored here; its taps and drags are handled in onTouch.
		case R.id.pallet:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mainActi = this;
		overflow_menu_titles = getResources().getStringArray(R.array.main_overflow_menu);
		settingsStore = PrefsRegistry.getInstance2(this).mainPrefs;
		dropDownIcon = (ImageView) findViewById(R.id.ic_drop_down);
		palletView = (ImageView) findViewById(R.id.pallet);
		tv_smart_enable = (TextView) findViewById(R.id.tv_smart_enable);
		spreadView = findViewById(R.id.sperad);
		getLostLayout = findViewById(R.id.layout_get_lost);
		mainLayout = findViewById(R.id.layout_main);

		overflow_menu = findViewById(R.id.ic_action_overflow);
		getLostText = findViewById(R.id.text_get_lost);
		overflow_menu.setVisibility(View.VISIBLE);
		overflow_menu.setOnClickListener(this);
		getLostLayout.setOnClickListener(this);
		gesture = new GestureDetector(this, this);

		mainLayout.setOnTouchListener(this);
		mainLayout.setLongClickable(true);
		palletView.setOnTouchListener(this);
		palletView.setOnClickListener(this);
		getLostText.setOnClickListener(this);

		findViewById(R.id.navi_go_up).setVisibility(View.GONE);

		findViewById(R.id.layout_smart_finder).setOnClickListener(this);
		findViewById(R.id.layout_find_phone).setOnClickListener(this);
		findViewById(R.id.layout_find_contacts).setOnClickListener(this);
		findViewById(R.id.layout_wipe_data).setOnClickListener(this);
		findViewById(R.id.layout_24hr_tracking).setOnClickListener(this);

		TextView activityTitle = (TextView) findViewById(R.id.text_activity_title);
		activityTitle.setText(R.string.dialog_title);
		activityTitle.setPadding(MenuPopupHelper.dpToPx(this, 10), 0, 0, 0);
		
		((TextView)findViewById(R.id.text_send_cmd)).setText(Html.fromHtml(getString(R.string.text_send_cmd)));

		onePoint = (ImageView) findViewById(R.id.img_point1);
		// The backgrounds set by the layout must be AnimationDrawables, or these casts throw
		// ClassCastException.
		pointAnim = (AnimationDrawable) onePoint.getBackground();

		point = (ImageView) findViewById(R.id.white_point);
		whiteAnim = (AnimationDrawable) point.getBackground();

		point.setOnClickListener(this);

		// MainService is started with argument 0 each time the activity is created.
		startService(MainService.createIntent(getApplicationContext(), 0));
		
		// Event 1300 records 1 when smart finder is off and 2 when it is on.
		if (!SmartSettings.isSmartFinderEnabled(this)) {
			NqLogger.logInt("1300", 1);
			EventTracker.logEvent(getApplicationContext(), "1300", "1");
		} else {
			NqLogger.logInt("1300", 2);
			EventTracker.logEvent(getApplicationContext(), "1300", "2");
		}

        handleIntentExtras(getIntent());
	}

	@Override
	protected void onDestroy() {
		// The first-run flags are forced to their finished state even if their hints never played,
		// so those hints are not offered after this instance is gone. The popups are dismissed so
		// their windows are not left behind.
		super.onDestroy();
		mainActi = null;
		if (settingsStore.getBooleanOr(UserInfoKey.isFirstEnterMainActivity, true)) {
			settingsStore.setBoolean(UserInfoKey.isFirstEnterMainActivity, false);
		}
		if (settingsStore.getBooleanOr(UserInfoKey.isFirstSeePhoneGetsLost, true)) {
			settingsStore.setBoolean(UserInfoKey.isFirstSeePhoneGetsLost, false);
		}
		if(!settingsStore.getBooleanOr(UserInfoKey.isGuideDone, false)) {
			settingsStore.setBoolean(UserInfoKey.isGuideDone, true);
		}
		if (!settingsStore.getBooleanOr(UserInfoKey.isSmartFinderAnimPlayed, false)) {
			settingsStore.setBoolean(UserInfoKey.isSmartFinderAnimPlayed, true);
		}
		dismissUninstallTip();
		dismissSignInTip();
		isSignInPopupDismiss = false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float end = e2.getY();
		float begin = e1.getY();
		// A downward fling collapses the panel when it ends above 4/5 of the display height,
		// travels more than 150 px and moves faster than 100 px/s. For example, with a 1920 px
		// display, begin 300, end 700 and velocityY 800: 700 < 1536, 400 > 150 and 800 > 100, so
		// the panel hides. The method returns true either way.
		if ((end < (getWindowManager().getDefaultDisplay().getHeight() * 4 / 5)) && (end > begin) && (end - begin > 150) && velocityY > 100) {
			if (getLostLayout.isClickable() && mainLayout.getVisibility() == View.VISIBLE) {
				hideGetLostLayout();
			}

		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the panel is collapsed, back reopens it instead of exiting.
			if (mainLayout.getVisibility() == View.GONE) {
				showMainPanel();
				return true;
			}

			if (!exitDialogShown) {
				// exitAppTimes defaults to 1. For stored values 1 to 3 the dialog is shown and the
				// count is incremented, so after the third showing the value is 4 and this case no
				// longer matches.
				int exitTimes = settingsStore.getIntOr(UserInfoKey.exitAppTimes, 1);
				switch (exitTimes) {
				case 1:
				case 2:
				case 3:
					final Dialog dialog = new Dialog(this, R.style.CustomDialog);
					View view = View.inflate(this, R.layout.custom_dialog, null);
					view.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
					TextView dialogMessage = (TextView) view.findViewById(R.id.dialog_message);
					dialogMessage.setText(Html.fromHtml(getString(R.string.experience_web_msg)));
					Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
					btn_ok.setText(R.string.i_know);
					btn_ok.setOnClickListener(new MainActivityDismissListener(this, dialog));
					dialog.setContentView(view);
					dialog.show();
					exitDialogShown = true;
					++exitTimes;

					settingsStore.setInt(UserInfoKey.exitAppTimes, exitTimes);
					return false;
				}
			}
			// The first press only shows a toast and sets exitPending. A later press while exitPending is
			// still true finishes the activity.
			if (!exitPending) {
				exitPending = true;
				Toast.makeText(this, R.string.press_back_exit, Toast.LENGTH_SHORT).show();
				// Message 0 is delivered to handler after 2000 ms.
				handler.sendEmptyMessageDelayed(0, 2000);
			} else {
				finish();
			}
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Extras of intents delivered to an existing instance are handled before the default
		// handling.
		handleIntentExtras(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventTracker.endSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventTracker.startSession(this);

		// Hints are considered only once the smart-finder dot animation is recorded as played.
		// With smart finder on, the uninstall dot shows once. With it off, the arrow shakes on the
		// first visit; on a later resume with shouldGuideRegister set and no stored username, the
		// sign-in slide-in may start.
		if (settingsStore.getBooleanOr(UserInfoKey.isSmartFinderAnimPlayed, false)) {
			if (SmartSettings.isSmartFinderEnabled(this)) {
				if (!settingsStore.getBooleanOr(UserInfoKey.isUninstallTipShowed, false)) {
					settingsStore.setBoolean(UserInfoKey.isUninstallTipShowed, true);
					showWhitePoint();
				}
			} else {
				if (settingsStore.getBooleanOr(UserInfoKey.isFirstSeePhoneGetsLost, true)) {

					if (!settingsStore.getBooleanOr(UserInfoKey.isPhoneGetsLostAnimPlayed, false)) {
						shakeDropDownArrow();

						settingsStore.setBoolean(UserInfoKey.isPhoneGetsLostAnimPlayed, true);
					}
				} else if (shouldGuideRegister) {

					if (TextUtils.isEmpty(PrefsRegistry.getInstance2(this).accountPrefs.getStringOr(AccountKey.USERNAME, ""))) {

						// Held back while the uninstall tip is up or the guide is unfinished.
						// shouldGuideRegister stays true so a later resume tries again, but this
						// return also skips the member guide and the refreshes below.
						if ((uninstall_window != null && uninstall_window.isShowing()) || ! settingsStore.getBooleanOr(UserInfoKey.isGuideDone, false)) {
							return;
						}

						if (!isSignInPopupDismiss && signInWindow == null) {
							showSignInPopupAnim();
						}
						shouldGuideRegister = false;
					}
				}
			}

		}
		if(settingsStore.getBooleanOr(UserInfoKey.isShouldGuideMember, false)) {
			// The member-guide task is posted 100 ms later on the activity's handler.
			handler.postDelayed(guideToMemberTask, 100);
		}

		// A dot marks new log entries, read from the anti-lost preferences.
		boolean hasNewTip = PrefsRegistry.getInstance2(this).antilostPrefs.getBooleanOr(SettingKey.has_new_log, false);
		findViewById(R.id.new_tip).setVisibility(hasNewTip ? View.VISIBLE : View.GONE);
		
		tv_smart_enable
				.setText(SmartSettings.isSmartFinderEnabled(this) ? R.string.smart_start : R.string.smart_close);
		if (signInWindow != null && signInWindow.isShowing()) {
			signInTipText.setText(AccountHelper.isMember(this) ? R.string.not_sign_in_member : R.string.not_sign_in);
		}
		// Any stored username closes the sign-in tip.
		if (!TextUtils.isEmpty(PrefsRegistry.getInstance2(this).accountPrefs.getStringOr(AccountKey.USERNAME, ""))) {
			dismissSignInTip();
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;
		switch (v.getId()) {
		case R.id.pallet:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float move = event.getY();
				// An upward drag of more than 10 px reopens a collapsed panel. For example, down
				// at 200 and a move to 185 gives 15 > 10.
				if ((lastY - move > 10.0F) && (lastY > move) && (mainLayout.getVisibility() == View.GONE)) {
					showMainPanel();
				}
				handled = true;
				break;
			case MotionEvent.ACTION_UP:
				float up = event.getY();
				// A release within 5 px of the press counts as a tap and also reopens the panel.
				if (Math.abs(lastY - up) < 5 && mainLayout.getVisibility() == View.GONE) {
					showMainPanel();
				}
				handled = true;
				break;
			}
			break;
		default:
			// Views other than the pallet (mainLayout here) pass their events to the gesture
			// detector.
			handled = gesture.onTouchEvent(event);
		}
		return handled;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// On the first focus change ever, the dot animation on the smart-finder entry starts if
		// the feature is off, and isFirstEnterMainActivity is cleared whether or not the animation
		// played.
		if (settingsStore.getBooleanOr(UserInfoKey.isFirstEnterMainActivity, true)) {
			if (!SmartSettings.isSmartFinderEnabled(this)) {
				onePoint.setVisibility(View.VISIBLE);
				pointAnim.start();
			}
			settingsStore.setBoolean(UserInfoKey.isFirstEnterMainActivity, false);
		}
		// While the white dot is animating, each gain of focus reopens the uninstall tip and
		// closes the sign-in tip; super is not called on this path.
		if (hasFocus && whiteAnim.isRunning()) {
			showUninstallTip();
			dismissSignInTip();
		} else {
			if (hasFocus && TextUtils.isEmpty(PrefsRegistry.getInstance2(this).accountPrefs.getStringOr(AccountKey.USERNAME, ""))) {

				// Uses the same gate as onResume: no sign-in slide-in while the uninstall tip is
				// up or the guide is unfinished.
				if ((uninstall_window != null && uninstall_window.isShowing()) || ! settingsStore.getBooleanOr(UserInfoKey.isGuideDone, false)) {
					return;
				}

				if (!isSignInPopupDismiss && signInWindow == null) {
					showSignInPopupAnim();
				}
			}
			super.onWindowFocusChanged(hasFocus);
		}
	}

}
