/*
 * Shows a protection score as a circular gauge that counts one point at a time toward the value
 * SmartSettings.getFinderScore returns. Its rows switch smart finder, the SIM-change alert and
 * Wi-Fi contact backup on or off, and link to the account and tracking screens. The handler's
 * message 1 drives the count: onResume starts it after a second, each action that changes a
 * setting sends it again, and onStop removes it. Turning a feature on needs its prerequisites (an
 * account, device admin, a secure lock, a stored security number); sign-in is resumed in
 * onActivityResult. Turning a feature off goes through a confirmation dialog built in
 * onCreateDialog.
 */
package com.melrelix.easyfinder.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrelix.android.AccountHelper;
import com.melrelix.android.NotificationHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.account.ui.SignInChoiceActivity;
import com.melrelix.easyfinder.account.ui.SignOutActivity;
import com.melrelix.easyfinder.backup.contact.ContactBackupManager;
import com.melrelix.easyfinder.backup.contact.FindMyContactsActivity;
import com.melrelix.easyfinder.backup.contact.util.ContactBackup;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.common.PhoneNumberValidator;
import com.melrelix.easyfinder.core.ContactsKey;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.SettingKey;
import com.melrelix.easyfinder.premium.ui.PremiumTrackActivity;
import com.melrelix.easyfinder.sim.ChangeSimActivity;
import com.melrelix.easyfinder.sim.EnableChangeSimNotifyActivity;
import com.melrelix.easyfinder.smart.ActivateAdminActivity;
import com.melrelix.easyfinder.smart.AdminReceiver;
import com.melrelix.easyfinder.smart.SetScreenLockActivity;
import com.melrelix.easyfinder.smart.SmartFinderActivity;
import com.melrelix.easyfinder.smart.SmartMapActivity;
import com.melrelix.easyfinder.smart.SmartSettings;

/**
 * Serves as the click listener for every row, checkbox and the up arrow; onCreate registers it on
 * each of them.
 */
public class MobileFinderScoreActivity extends Activity implements
        View.OnClickListener {
    /**
     * Application context taken in onCreate; the settings, account and event calls in this class
     * go through it.
     */
    Context appContext;
    private TextView accountTextView, accountSummaryTextView, trackingTextView,
            tipTextView, smartFinderSummaryTextView;
    /**
     * Header whose background updateProgressDrawable replaces with a cross-fade when the score
     * changes level.
     */
    private View topLayout;
    private ImageView accountIconView, trackingIconView;

    /**
     * Percentage label and circular gauge; both are set from currentProgress on each handler step.
     */
    TextView progressTextView;
    CircleProgressBarView progressView;
    /**
     * Each box mirrors a stored flag. Taps go to onClick, which puts the box back to the stored
     * state until the change is actually saved.
     */
    CheckBox smartFinderCheckBox, changeSimCheckBox, autoBackupCheckBox;
    ImageView smartFinderIconView, changeSimIconView, autoBackupIconView ;
    View scoreLayout;
    /**
     * Shown in place of the percentage and the arc once the count reaches 100.
     */
    ImageView goodImageView;
    /**
     * Used together to ask whether this app's AdminReceiver is an active device admin, which smart
     * finder needs before it can be enabled.
     */
    DevicePolicyManager devicePolicyManager;
    ComponentName adminComponent;
    /**
     * The antilost preference store, holding the SIM security number and the one-time demo_backup
     * flag.
     */
    private PrefStore preferences;
    /**
     * targetProgress is the stored score and currentProgress is the value on screen.
     * currentProgress starts at 100, so the first run counts down to the score; for example, a
     * score of 70 takes 30 steps of 50 ms.
     */
    int targetProgress, currentProgress = 100;

    /**
     * Inflates the shared confirmation layout with the given message and the label for btn_close.
     * Callers wire both btn_close and btn_cancel themselves.
     */
    private View createDialogView(String message, String buttonText) {
        View view = View.inflate(this, R.layout.custom_dialog2, null);
        TextView dialogMessage = (TextView) view
                .findViewById(R.id.dialog_message);
        Button closeButton = (Button) view.findViewById(R.id.btn_close);
        dialogMessage.setText(message);
        closeButton.setText(buttonText);
        return view;
    }

    /**
     * Message 1 is one animation step. It shows currentProgress, moves it one point toward
     * targetProgress and reposts itself 50 ms later; once the two are equal, nothing is reposted
     * and the loop ends. The handler is created with the activity, so steps run on the UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // A step drops any other pending step, so a restart while the loop runs
                    // joins it instead of starting a second loop.
                    handler.removeMessages(1);
                    // The target is re-read on every step, so the score follows each feature
                    // switched on or off while the screen is open.
                    loadTargetProgress();
                    // The value drawn is the one before this step's change. The step that reaches
                    // the target reposts once more, and that last message draws the target and
                    // stops.
                    progressView.setProgress(currentProgress);
                    progressTextView.setText(currentProgress + "%");
                    refreshCheckBoxes();
                    if (currentProgress < targetProgress) {
                        currentProgress++;
                        // A value of 100 is drawn at 48 sp; every lower value is drawn at 72 sp.
                        if(currentProgress >=100 ){
                            progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
                        }else{
                            progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 72);
                        }
                        // Runs after currentProgress has been stepped, so level changes are judged
                        // from the new value.
                        updateProgressDrawable();
                        // At 100 the arc and the number give way to goodImageView. Its alpha
                        // keyframes 0, 0, 1 keep it invisible for the first half of the 3 s
                        // animation's progress, then fade it in.
                        if (currentProgress == 100) {
                            progressView.setDrawArc(false);
                            progressTextView.setVisibility(View.GONE);
                            goodImageView.setVisibility(View.VISIBLE);
                        ObjectAnimator.ofFloat(goodImageView,"alpha", 0, 0,
                                        1).setDuration(3000)
                                        .start();
                            progressView.invalidate();
                        } else {
                            progressView.setDrawArc(true);
                            goodImageView.setVisibility(View.GONE);
                            progressTextView.setVisibility(View.VISIBLE);
                            progressView.invalidate();
                        }
                        // Next step in 50 ms; for example, going from 40 to 70 takes 30 steps,
                        // about 1.5 s.
                        handler.sendEmptyMessageDelayed(1, 50);

                    } else if (currentProgress > targetProgress) {
                        currentProgress--;
                        if(currentProgress >=100 ){
                            progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
                        }else{
                            progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 72);
                        }
                        updateProgressDrawable();
                        if (currentProgress == 100) {
                            progressView.setDrawArc(false);
                            progressTextView.setVisibility(View.GONE);
                            goodImageView.setVisibility(View.VISIBLE);
                        ObjectAnimator.ofFloat(goodImageView,"alpha", 0, 0,
                                        1).setDuration(3000)
                                        .start();
                            progressView.invalidate();
                        } else {
                            progressView.setDrawArc(true);
                            goodImageView.setVisibility(View.GONE);
                            progressTextView.setVisibility(View.VISIBLE);
                            progressView.invalidate();
                        }
                        handler.sendEmptyMessageDelayed(1, 50);

                    }
                    break;
            }
        };
    };

    /**
     * Re-reads the stored flags on every step, so the boxes show the saved state rather than the
     * last tap. The auto-backup box follows is_auto_backup_in_wifi in the contact preferences,
     * the same setting the box writes.
     */
    private void refreshCheckBoxes() {
        smartFinderCheckBox.setChecked(SmartSettings.isSmartFinderEnabled(appContext));
        changeSimCheckBox.setChecked(SmartSettings.isSimChangeEnabled(appContext));
        autoBackupCheckBox.setChecked(PrefsRegistry
                .getInstance(appContext).contactPrefs.getBooleanOr(
                        ContactsKey.is_auto_backup_in_wifi, false));
    }

    /**
     * Auto backup is the contacts' is_auto_backup_in_wifi setting, read and written here.
     */
    private boolean isAutoBackupEnabled() {
        return PrefsRegistry.getInstance(appContext).contactPrefs.getBooleanOr(
                ContactsKey.is_auto_backup_in_wifi, false);
    }

    private void setAutoBackupEnabled(boolean enabled) {
        PrefsRegistry.getInstance(appContext).contactPrefs.setBoolean(
                ContactsKey.is_auto_backup_in_wifi, enabled);
    }

    /**
     * Called from onCreate and on every animation step.
     */
    private void loadTargetProgress() {
        targetProgress = SmartSettings.getFinderScore(appContext);
    }

    @Override
    public void onClick(View v) {
        // Rows open the feature's own screen, while checkboxes change the feature in place. A
        // CheckBox has already toggled itself when this runs, so each box branch first sets it
        // back to the stored state.
        switch (v.getId()) {
            case R.id.navi_go_up:
                finish();
                break;
            case R.id.layout_account:
                // With no account, sign-in is started for REQUEST_CODE_ACCOUNT so the score can be
                // refreshed on return; a signed-in user is sent to sign-out instead.
                if (AccountHelper.isAccountEmpty(appContext)) {
                    EventTracker.logEvent(appContext, "11101");
                    LogUtil.debug("Flurry", "11101");
                    Intent intent = new Intent(this, SignInChoiceActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_ACCOUNT);
                } else {
                    Intent intent = new Intent(this, SignOutActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.layout_smart_finder:
                EventTracker.logEvent(appContext, "11103");
                LogUtil.debug("Flurry", "11103");
                Intent smartFinderIntent = new Intent(MobileFinderScoreActivity.this,
                        SmartFinderActivity.class);
                startActivity(smartFinderIntent);
                break;
            case R.id.cb_smart_finder:
                // Box tapped while the feature is on: keep the box checked and ask in
                // DIALOG_SMART_FINDER before turning it off.
                if (SmartSettings.isSmartFinderEnabled(appContext)) {
                    smartFinderCheckBox.setChecked(true);
                    EventTracker.logEventValue(appContext, "11102", "2");
                    LogUtil.debug("Flurry", "11102-2");
                    showDialog(DIALOG_SMART_FINDER, null);
                } else {
                    // The box stays unchecked until every prerequisite holds; the handler's
                    // refresh checks it once the flag is stored.
                    smartFinderCheckBox.setChecked(false);
                    EventTracker.logEventValue(appContext, "11102", "1");
                    LogUtil.debug("Flurry", "11102-1");
                    // Without an account, sign-in runs first, and onActivityResult continues this
                    // same chain under REQUEST_CODE_ANTILOST.
                    if (AccountHelper.isAccountEmpty(appContext)) {
                        Intent intent = new Intent(this,
                                SignInChoiceActivity.class);
                        intent.putExtra("enable_feature", true);
                        startActivityForResult(intent, REQUEST_CODE_ANTILOST);
                    } else {
                        // A missing device admin or secure lock only opens the screen that sets it
                        // up. Nothing is enabled, so the user taps the box again afterwards.
                        if (!devicePolicyManager.isAdminActive(adminComponent)) {
                            Intent adminIntent = new Intent(this,
                                    ActivateAdminActivity.class);
                            this.startActivity(adminIntent);
                        } else if (!CommonUtils.hasSecureLock(appContext)) {
                            Intent lockIntent = new Intent(this,
                                    SetScreenLockActivity.class);
                            this.startActivity(lockIntent);
                        } else if (!SmartSettings.isSmartMapRunning(appContext)) {
                            Intent intent = new Intent(this,
                                    SmartMapActivity.class);
                            startActivity(intent);
                            SmartSettings.setSmartFinderEnabled(appContext, true);
                            SmartSettings.setSmartLockEnabled(appContext, true);
                            SmartSettings.setLocateEnabled(appContext, true);
                            SmartSettings.setSmartAlarmEnabled(appContext, true);
                            EventTracker.logEvent(appContext, "11201");
                            LogUtil.debug("Flurry", "11201");
                        } else {
                            // All prerequisites are met: store the four flags together, then
                            // restart the count toward the new score and turn the icon green.
                            SmartSettings.setSmartFinderEnabled(appContext, true);
                            SmartSettings.setSmartLockEnabled(appContext, true);
                            SmartSettings.setLocateEnabled(appContext, true);
                            SmartSettings.setSmartAlarmEnabled(appContext, true);
                            smartFinderCheckBox.setChecked(true);
                            handler.sendEmptyMessage(1);
                            smartFinderIconView.setImageResource(R.drawable.icon_antilost_green);
                            EventTracker.logEvent(appContext, "11201");
                            LogUtil.debug("Flurry", "11201");
                        }
                    }
                }
                break;
            case R.id.layout_change_sim: {
                EventTracker.logEvent(appContext, "11105");
                LogUtil.debug("Flurry", "11105");
                Intent simIntent = new Intent(MobileFinderScoreActivity.this,
                        ChangeSimActivity.class);
                startActivity(simIntent);
                break;
            }
            case R.id.cb_change_sim:
                // Tapped while the alert is on: keep the box checked and confirm the switch-off in
                // DIALOG_SIM_CHANGE.
                if (SmartSettings.isSimChangeEnabled(appContext)) {
                    changeSimCheckBox.setChecked(true);
                    EventTracker.logEventValue(appContext, "11104", "2");
                    LogUtil.debug("Flurry", "11104-2");
                    showDialog(DIALOG_SIM_CHANGE, null);
                } else {
                    changeSimCheckBox.setChecked(false);
                    EventTracker.logEventValue(appContext, "11104", "1");
                    LogUtil.debug("Flurry", "11104-1");
                    String securitynumber = preferences.getString(SettingKey.securitynum);
                    // With no security number in the antilost preferences, the user is sent to set
                    // one up first, and the alert is not enabled here.
                    if (TextUtils.isEmpty(securitynumber)) {
                        Intent changeSim = new Intent(MobileFinderScoreActivity.this, EnableChangeSimNotifyActivity.class);
                        startActivity(changeSim);
                    } else {
                        // The box was just set unchecked, so this toggle checks it and stores that
                        // state. For example, false becomes true and setSimChangeEnabled(true)
                        // follows.
                        changeSimCheckBox.setChecked(!changeSimCheckBox.isChecked());
                        SmartSettings.setSimChangeEnabled(appContext, changeSimCheckBox.isChecked());
                        handler.sendEmptyMessage(1);
                        changeSimIconView.setImageResource(R.drawable.icon_sim_change_green);
                        EventTracker.logEvent(appContext, "11301");
                        LogUtil.debug("Flurry", "11301");
                    }
                }
                break;
            // Checking the box before the fall-through keeps it checked while the off-confirmation
            // dialog is open, when backup is already on.
            case R.id.cb_auto_backup:
                autoBackupCheckBox.setChecked(true);
                // falls through to the row's handling
            case R.id.layout_auto_backup:
                // Reached from both the row and the box. If backup is on, the user is asked in
                // DIALOG_AUTO_BACKUP before it is turned off.
                if (isAutoBackupEnabled()) {
                    EventTracker.logEventValue(appContext, "11106", "2");
                    LogUtil.debug("Flurry", "11106-2");
                    showDialog(DIALOG_AUTO_BACKUP, null);
                } else {
                    autoBackupCheckBox.setChecked(false);
                    EventTracker.logEventValue(appContext, "11106", "1");
                    LogUtil.debug("Flurry", "11106-1");
                    // Backup needs an account. After sign-in, onActivityResult enables it under
                    // REQUEST_CODE_AUTO_BACKUP.
                    if (AccountHelper.isAccountEmpty(appContext)) {
                        Intent intent = new Intent(this,
                                SignInChoiceActivity.class);
                        intent.putExtra("enable_feature", true);
                        startActivityForResult(intent, REQUEST_CODE_AUTO_BACKUP);
                    } else {
                        autoBackupCheckBox.setChecked(true);
                        setAutoBackupEnabled(true);
                        handler.sendEmptyMessage(1);
                        autoBackupIconView.setImageResource(R.drawable.icon_backup_green);
                        EventTracker.logEvent(appContext, "11401");
                        LogUtil.debug("Flurry", "11401");

                        // demo_backup defaults to true and is cleared before the checks below, so
                        // the first-time backup is tried at most once, even when the phone number
                        // check fails or there are no contacts.
                        if (preferences.getBooleanOr(SettingKey.demo_backup, true)) {
                            preferences.setBoolean(SettingKey.demo_backup, false);
                            // A backup starts, and a notification that opens
                            // FindMyContactsActivity is shown, only when the phone number passes
                            // validation and at least one contact exists.
                            if (PhoneNumberValidator.isValid(appContext)
                                    && ContactBackup.getContactCount(appContext) > 0) {
                                new ContactBackupManager(appContext, null).startBackupMode(0);
                                NotificationHelper.showIntentNotification(appContext,
                                        new Intent(appContext, FindMyContactsActivity.class),
                                        getResources().getString(R.string.app_name),
                                        getResources().getString(R.string.backuping_contacts),
                                        R.drawable.icon_notification_normal,
                                        2);
                            }
                        }
                    }
                }
                break;
            case R.id.layout_24_tracking:
                EventTracker.logEvent(appContext, "11107");
                LogUtil.debug("Flurry", "11107");
                // A member with no account is sent to sign in; everyone else opens the premium
                // tracking screen with the tracking source extra.
                if (AccountHelper.isMember(appContext) && AccountHelper.isAccountEmpty(appContext)) {
                    Intent intent = new Intent(this, SignInChoiceActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, PremiumTrackActivity.class);
                    intent.putExtra("source", PremiumTrackActivity.FROM_FAQ_OF_TRACKING);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Ids passed to showDialog and handled in onCreateDialog.
     */
    static final int DIALOG_SMART_FINDER = 0;
    static final int DIALOG_SIM_CHANGE = 1;
    static final int DIALOG_AUTO_BACKUP = 2;
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to resume the action
     * that sign-in interrupted.
     */
    static final int REQUEST_CODE_ACCOUNT = 10;
    static final int REQUEST_CODE_ANTILOST = 11;
    static final int REQUEST_CODE_AUTO_BACKUP = 12;

    /**
     * Activity-managed dialogs are created once per id and reused by later showDialog calls, so
     * each listener below is set only once. In every dialog, btn_cancel just dismisses and leaves
     * the setting on. btn_close turns the feature off, restarts the count toward the lower score
     * and paints the icon red.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
            case DIALOG_SMART_FINDER: {
                final Dialog dialog = new Dialog(this, R.style.CustomDialog);
                View dialogView = createDialogView(getString(R.string.auto_smart_finder_close),
                        getString(R.string.label_close));
                dialog.setContentView(dialogView);
                dialog.show();
                dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialogView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Switching off clears the same four flags that enabling sets together.
                        SmartSettings.setSmartFinderEnabled(appContext, false);
                        SmartSettings.setSmartLockEnabled(appContext, false);
                        SmartSettings.setLocateEnabled(appContext, false);
                        SmartSettings.setSmartAlarmEnabled(appContext, false);
                        handler.sendEmptyMessage(1);
                        smartFinderIconView.setImageResource(R.drawable.icon_antilost_red);
                        EventTracker.logEvent(appContext, "11205");
                        LogUtil.debug("Flurry", "11205");
                    }
                });
                return dialog;
            }
            case DIALOG_SIM_CHANGE: {
                final Dialog dialog = new Dialog(this, R.style.CustomDialog);
                View dialogView = createDialogView(getString(R.string.disable_sim_change),
                        getString(R.string.label_close));
                dialog.setContentView(dialogView);
                dialog.show();
                dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialogView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        SmartSettings.setSimChangeEnabled(appContext, false);
                        handler.sendEmptyMessage(1);
                        changeSimIconView.setImageResource(R.drawable.icon_sim_change_red);
                        EventTracker.logEvent(appContext, "11305");
                        LogUtil.debug("Flurry", "11305");
                    }
                });
                return dialog;
            }
            case DIALOG_AUTO_BACKUP: {
                final Dialog dialog = new Dialog(this, R.style.CustomDialog);
                View dialogView = createDialogView(getString(R.string.disable_auto_backup),
                        getString(R.string.label_close));
                dialog.setContentView(dialogView);
                dialog.show();
                dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialogView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        setAutoBackupEnabled(false);
                        handler.sendEmptyMessage(1);
                        autoBackupIconView.setImageResource(R.drawable.icon_backup_red);
                        EventTracker.logEvent(appContext, "11405");
                        LogUtil.debug("Flurry", "11405");
                    }
                });
                return dialog;
            }
            default:
                break;
        }
        // Ids not listed above fall back to the platform's handling.
        return super.onCreateDialog(id, args);
    }

    /**
     * Cross-fades the header background and tip text when the score moves
     * between the red (below 60), orange (60-79) and green (80+) levels.
     */
    final void updateProgressDrawable() {
        // A TransitionDrawable fades from its first layer to its second, so each array below is
        // ordered from the old level to the new one.
        Resources res = getResources();
        Drawable red = res.getDrawable(R.drawable.bg_level_red);
        Drawable orange = res.getDrawable(R.drawable.bg_level_orange);
        Drawable green = res.getDrawable(R.drawable.bg_level_green);
        Drawable[] greenToOrange = new Drawable[] {
                green, orange
        };
        Drawable[] orangeToGreen = new Drawable[] {
                orange, green
        };
        Drawable[] redToOrange = new Drawable[] {
                red, orange
        };
        Drawable[] orangeToRed = new Drawable[] {
                orange, red
        };
        Drawable[] redToGreen = new Drawable[] {
                red, green
        };
        Drawable[] greenToRed = new Drawable[] {
                green, red
        };

        LogUtil.debug(null, "mTargetProgress:" + targetProgress);
        LogUtil.debug(null, "mCurrentProgress:" + currentProgress);

        // td stays null when the step matches none of the level pairs below, and the header keeps
        // its last background. A new transition is built on every step that matches, not only on
        // the step that crosses a boundary.
        TransitionDrawable td = null;
        if (currentProgress < targetProgress) {
            // Upward pairs: for example, current 55 and target 70 gives red to orange. At exactly
            // 60 with a target of 80 or more, both the second and third tests hold, and the third
            // (red to green) is the one kept.
            if (currentProgress <= 60 && targetProgress >= 60 && targetProgress < 80) {
                LogUtil.debug(null, "drawables1");
                td = new TransitionDrawable(redToOrange);
                tipTextView.setText(R.string.enable_funcs_tip2);
                tipTextView.setTextColor(getResources().getColor(R.color.text_level2));
            }
            if (currentProgress >= 60 && currentProgress < 80 && targetProgress >= 80) {
                LogUtil.debug(null, "drawables2");
                td = new TransitionDrawable(orangeToGreen);
                tipTextView.setText(R.string.enable_funcs_tip3);
                tipTextView.setTextColor(getResources().getColor(R.color.text_level3));
            }
            if (currentProgress <= 60 && targetProgress >= 80) {
                LogUtil.debug(null, "drawables5");
                td = new TransitionDrawable(redToGreen);
                tipTextView.setText(R.string.enable_funcs_tip3);
                tipTextView.setTextColor(getResources().getColor(R.color.text_level3));
            }
        } else if (currentProgress > targetProgress) {

            // Downward pairs mirror the upward ones; for example, current 85 and target 50 gives
            // green to red with the first-level tip.
            if (currentProgress >= 80 && targetProgress >= 60 && targetProgress < 80) {
                LogUtil.debug(null, "drawables3");
                td = new TransitionDrawable(greenToOrange);
                tipTextView.setText(R.string.enable_funcs_tip2);
                tipTextView.setTextColor(getResources().getColor(R.color.text_level2));
            }
            if (currentProgress >= 60 && currentProgress < 80 && targetProgress < 60) {
                LogUtil.debug(null, "drawables4");
                td = new TransitionDrawable(orangeToRed);
                tipTextView.setText(R.string.enable_funcs_tip1);
                tipTextView.setTextColor(getResources().getColor(R.color.text_level1));
            }
            if (currentProgress >= 80 && targetProgress < 60) {
                LogUtil.debug(null, "drawables6");
                td = new TransitionDrawable(greenToRed);
                tipTextView.setText(R.string.enable_funcs_tip1);
                tipTextView.setTextColor(getResources().getColor(R.color.text_level1));
            }
        }

        LogUtil.debug(null, "td:" + td);
        if (td != null) {
            // Fade time is 20 ms per point of remaining distance; for example, 15 points left
            // gives 300 ms, while the step loop moves at 50 ms per point.
            td.startTransition(Math.abs(targetProgress - currentProgress) * 20);
            topLayout.setBackgroundDrawable(td);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_finder_score);
        LogUtil.debug(null, "MobileFinderScoreActivity.onCreate " + toString());
        // Fields are set up here before any click can arrive; the first handler step is only
        // scheduled in onResume.
        appContext = getApplicationContext();
        // Names this app's AdminReceiver so isAdminActive can be asked about it.
        adminComponent = new ComponentName(appContext, AdminReceiver.class);
        devicePolicyManager = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The security number and demo_backup live in the antilost preferences, while the
        // auto-backup flag lives in the contact preferences.
        preferences = PrefsRegistry.getInstance(appContext).antilostPrefs;
        
        // title
        View titleView = findViewById(R.id.title);
        // The title bar gets a translucent background, white text and its own bottom line colour.
        titleView.setBackgroundColor(getResources().getColor(R.color.translucent_background));
        TextView title = (TextView)findViewById(R.id.text_activity_title);
        title.setTextColor(getResources().getColor(R.color.nq_color_white));
        title.setText(R.string.mobile_finder_score);
        findViewById(R.id.title_bottom).setBackgroundColor(
                getResources().getColor(R.color.title_bottom_line));
        findViewById(R.id.navi_go_up).setOnClickListener(this);
        
        accountTextView = (TextView)findViewById(R.id.tv_account);
        progressTextView = (TextView)findViewById(R.id.tv_progress);
        progressView = (CircleProgressBarView)findViewById(R.id.tasks_view);
        topLayout = findViewById(R.id.layout_top);
        tipTextView = (TextView)findViewById(R.id.tv_tip);
        trackingTextView = (TextView)findViewById(R.id.text_24_tracking);
        accountSummaryTextView = (TextView)findViewById(R.id.tv_account_summary);
        smartFinderSummaryTextView = (TextView)findViewById(R.id.tv_sf_summary);
        scoreLayout = findViewById(R.id.layout_score);
        goodImageView = (ImageView)findViewById(R.id.image_good);
        accountIconView = (ImageView)findViewById(R.id.icon_account);
        smartFinderIconView = (ImageView)findViewById(R.id.icon_smart_finder);
        changeSimIconView = (ImageView)findViewById(R.id.icon_change_sim);
        autoBackupIconView = (ImageView)findViewById(R.id.icon_auto_backup);
        trackingIconView = (ImageView)findViewById(R.id.icon_24_tracking);;

        // Rows and boxes share onClick and are told apart by view id.
        findViewById(R.id.layout_smart_finder).setOnClickListener(this);
        findViewById(R.id.layout_change_sim).setOnClickListener(this);
        findViewById(R.id.layout_auto_backup).setOnClickListener(this);
        findViewById(R.id.layout_24_tracking).setOnClickListener(this);        
        smartFinderCheckBox = (CheckBox)findViewById(R.id.cb_smart_finder);
        smartFinderCheckBox.setOnClickListener(this);
        
        changeSimCheckBox = (CheckBox)findViewById(R.id.cb_change_sim);
        changeSimCheckBox.setOnClickListener(this);

        autoBackupCheckBox = (CheckBox)findViewById(R.id.cb_auto_backup);
        autoBackupCheckBox.setOnClickListener(this);
        
        findViewById(R.id.layout_account).setOnClickListener(this);
        // The target is loaded once here so it is known before the first step; each step reloads
        // it anyway.
        loadTargetProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.debug(null, "MobileFinderScoreActivity.onResume " + toString());

        // The first step runs a second after resuming. Coming back from another screen also
        // restarts the count, so it picks up any setting changed there.
        handler.sendEmptyMessageDelayed(1, 1000);

        // Rows are repainted from stored state on every resume, since the screens these rows open
        // can change that state.
        if (!AccountHelper.isAccountEmpty(appContext)) {
            accountTextView.setText(AccountHelper.getAccountName(appContext));
            accountSummaryTextView.setVisibility(View.GONE);
            accountIconView.setImageResource(R.drawable.icon_account_green);
        } else {
            accountTextView.setText(R.string.account_login);
            accountSummaryTextView.setVisibility(View.VISIBLE);
            accountIconView.setImageResource(R.drawable.icon_account_red);
        }

        // Tracking shows as enabled only for a member who is also signed in.
        if (AccountHelper.isMember(appContext) && !AccountHelper.isAccountEmpty(appContext)) {
            trackingTextView.setText(R.string.tracking_enable);
            trackingIconView.setImageResource(R.drawable.icon_tracking_green);
        } else {
            trackingTextView.setText(R.string.tracking_disable);
            trackingIconView.setImageResource(R.drawable.icon_tracking_red);
        }
        if (SmartSettings.isSmartFinderEnabled(appContext)) {
            smartFinderSummaryTextView.setText(R.string.smart_finder_summary_uninstall);
            smartFinderIconView.setImageResource(R.drawable.icon_antilost_green);
        } else {
            smartFinderSummaryTextView.setText(R.string.smart_finder_summary);
            smartFinderIconView.setImageResource(R.drawable.icon_antilost_red);
        }
        if (SmartSettings.isSimChangeEnabled(appContext)) {
            changeSimIconView.setImageResource(R.drawable.icon_sim_change_green);
        } else {
            changeSimIconView.setImageResource(R.drawable.icon_sim_change_red);
        }
        if (isAutoBackupEnabled()) {
            autoBackupIconView.setImageResource(R.drawable.icon_backup_green);
        } else {
            autoBackupIconView.setImageResource(R.drawable.icon_backup_red);
        }
        refreshCheckBoxes();
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case checks the stored account state rather than resultCode, so a sign-in counts
        // however the sign-in screen finished. This runs before onResume, which then repaints the
        // icons.
        LogUtil.debug("onActivityResult", "requestCode:" + requestCode);
        switch (requestCode) {
            // Signed in now: restart the count toward the refreshed score.
            case REQUEST_CODE_ACCOUNT:
                if(!AccountHelper.isAccountEmpty(appContext)){
                    handler.sendEmptyMessage(1);
                }
                break;
            // Continues the smart finder chain begun by the box tap, with the same prerequisite
            // checks in the same order.
            case REQUEST_CODE_ANTILOST:
            LogUtil.debug("onActivityResult", "REQUEST_CODE_ANTILOST");
                if (!AccountHelper.isAccountEmpty(appContext)) {
                    if (!devicePolicyManager.isAdminActive(adminComponent)) {
                        Intent adminIntent = new Intent(this, ActivateAdminActivity.class);
                        this.startActivity(adminIntent);
                    } else if (!CommonUtils.hasSecureLock(appContext)) {
                        Intent lockIntent = new Intent(this, SetScreenLockActivity.class);
                        this.startActivity(lockIntent);
                    } else if (!SmartSettings.isSmartMapRunning(appContext)) {
                        Intent intent = new Intent(this, SmartMapActivity.class);
                        startActivity(intent);
                        SmartSettings.setSmartFinderEnabled(appContext, true);
                        SmartSettings.setSmartLockEnabled(appContext, true);
                        SmartSettings.setLocateEnabled(appContext, true);
                        SmartSettings.setSmartAlarmEnabled(appContext, true);
                        EventTracker.logEvent(appContext, "11201");
                        LogUtil.debug("Flurry", "11201");
                    } else {
                        SmartSettings.setSmartFinderEnabled(appContext, true);
                        SmartSettings.setSmartLockEnabled(appContext, true);
                        SmartSettings.setLocateEnabled(appContext, true);
                        SmartSettings.setSmartAlarmEnabled(appContext, true);
                        smartFinderCheckBox.setChecked(true);
                        handler.sendEmptyMessage(1);
                        EventTracker.logEvent(appContext, "11201");
                        LogUtil.debug("Flurry", "11201");
                    }
                }
                break;
            // Repeats the enable branch of the backup box, including the one-time first backup.
            // The icon turns green in the onResume that follows.
            case REQUEST_CODE_AUTO_BACKUP:
                if (!AccountHelper.isAccountEmpty(appContext)) {
                    autoBackupCheckBox.setChecked(true);
                    setAutoBackupEnabled(true);
                    EventTracker.logEvent(appContext, "11401");
                    LogUtil.debug("Flurry", "11401");
                    handler.sendEmptyMessage(1);
                    if (preferences.getBooleanOr(SettingKey.demo_backup, true)) {
                        preferences.setBoolean(SettingKey.demo_backup, false);
                        if (PhoneNumberValidator.isValid(appContext)
                                && ContactBackup.getContactCount(appContext) > 0) {
                            new ContactBackupManager(appContext, null).startBackupMode(0);
                            NotificationHelper.showIntentNotification(appContext,
                                            new Intent(appContext, FindMyContactsActivity.class),
                                            getResources().getString(
                                                    R.string.app_name),
                                            getResources().getString(
                                                    R.string.backuping_contacts),
                                            R.drawable.icon_notification_normal,
                                            2);
                        }
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start opens an event session that onStop closes.
        EventTracker.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventTracker.endSession(this);
        // The step loop stops with the screen; onResume starts it again.
        handler.removeMessages(1);
    }

}
