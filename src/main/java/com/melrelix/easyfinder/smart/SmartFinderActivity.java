/*
 * Runs the smart-finder settings screen: a master switch plus five feature switches (locate,
 * snapshot, contact backup, tracking, wipe). The stored state lives in SmartSettings, and the
 * checkboxes only mirror it. onClick receives every row and checkbox tap, checks each feature
 * against an email, a signed-in account or membership, writes the flag and logs the change to both
 * NqLogger and EventTracker. When a check fails, it opens a dialog built by createDialogView, and
 * each button listener receives this activity and the dialog. onResume re-reads storage to redraw
 * checkbox states, text colours and enabled flags, and it also turns the master flag off once no
 * secure lock remains.
 */
package com.melrelix.easyfinder.smart;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrelix.android.AccountHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.NqLogger;
import com.melrelix.easyfinder.core.UserInfoKey;
import com.melrelix.easyfinder.ui.BaseActivity;

public class SmartFinderActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView conditionTitle;
    private TextView conditionNumber;
    /**
     * Package-private, like the other fields without a modifier here, so classes in the same
     * package can reach them.
     */
    CheckBox locateButton;
    private TextView locateTitle;
    CheckBox snapshootButton;
    private TextView snapshootTitle;
    CheckBox backupContactsButton;
    private TextView backupContactsTitle;
    private CheckBox trackingButton;
    private TextView trackingTitle;
    private CheckBox wipeButton;
    private TextView wipeTitle;
    private TextView wipeWarn;
    private CheckBox smartFinderButton;
    /**
     * Used together in enableSmartFinder to ask whether AdminReceiver is an active device admin.
     */
    DevicePolicyManager devicePolicyManager;
    ComponentName adminComponent;
    Context appContext;
    private TextView triggerTips;

    /**
     * The pointer image's background must be an AnimationDrawable; initViews casts it.
     */
    ImageView pointImage;
    AnimationDrawable pointAnimation;

    /**
     * Turns the five feature rows and their checkboxes on or off together. The master row and its
     * checkbox are not touched, so they keep working while the features are greyed out. Callers
     * pass the stored master flag, not the checkbox state.
     */
    void setControlsEnabled(boolean enabled) {
        findViewById(R.id.trigger_condition).setEnabled(enabled);
        findViewById(R.id.layout_locate).setEnabled(enabled);
        findViewById(R.id.snapshoot_condition).setEnabled(enabled);
        findViewById(R.id.layout_backup_contacts).setEnabled(enabled);
        findViewById(R.id.layout_tracking).setEnabled(enabled);
        findViewById(R.id.wipe_data).setEnabled(enabled);
        locateButton.setEnabled(enabled);
        snapshootButton.setEnabled(enabled);
        backupContactsButton.setEnabled(enabled);
        trackingButton.setEnabled(enabled);
        wipeButton.setEnabled(enabled);
    }

    /**
     * type is a feature name shown to the user; it is formatted into the message and passed, with
     * the dialog, to both button listeners. The listeners are attached after show(), which works
     * because clicks can only arrive later on the UI thread.
     */
    private void showUpgradeDialog(String type) {
        String message = getString(R.string.smart_upgrade_dialog, type);
        String okBtn = getString(R.string.smart_upgrade_button);
        Dialog dialog = new Dialog(this, R.style.CustomDialog);
        View view = createDialogView(message, okBtn);
        dialog.setContentView(view);
        dialog.show();
        view.findViewById(R.id.btn_cancel).setOnClickListener(new WipeTrackingClickListener(this, type, dialog));
        view.findViewById(R.id.btn_ok).setOnClickListener(new PaymentClickListener(this, type, dialog));
    }

    /**
     * Writes the master flag. Only a disable logs event 1404, once to each logger; onResume calls
     * this when the secure lock has gone.
     */
    void setSmartFinderEnabled(boolean enabled) {
        SmartSettings.setSmartFinderEnabled(appContext, enabled);
        if (!enabled) {
            NqLogger.logEvent("1404");
            EventTracker.logEvent(getApplicationContext(), "1404");
        }
    }

    /**
     * Builds the shared dialog body from custom_dialog: the title row is hidden, a no-title
     * background is applied, and the message and OK label are filled in. Callers add the button
     * listeners themselves.
     */
    private View createDialogView(String message, String okBtn) {
        View view = View.inflate(this, R.layout.custom_dialog, null);
        view.findViewById(R.id.dialog_bg).setBackgroundResource(R.drawable.dialog_background_notitle);
        view.findViewById(R.id.layout_title).setVisibility(View.GONE);
        TextView messageView = (TextView) view.findViewById(R.id.dialog_message);
        Button okBtnView = (Button) view.findViewById(R.id.btn_ok);
        messageView.setText(message);
        okBtnView.setText(okBtn);
        return view;
    }

    /**
     * Same dialog body, with the email field made visible and a Save button. There are three
     * exits: back or outside-touch cancel goes to CheckboxCancelListener, Cancel goes to
     * UncheckDismissListener, and Save gives the field's text to EmailConfirmListener.
     */
    private void showEmailDialog(String message) {
        Dialog dialog = new Dialog(this, R.style.CustomDialog);
        View view = createDialogView(message, getString(R.string.label_save));
        EditText editText = (EditText) view.findViewById(R.id.edit_email);
        editText.setVisibility(View.VISIBLE);
        dialog.setContentView(view);
        dialog.show();
        dialog.setOnCancelListener(new CheckboxCancelListener(this));
        view.findViewById(R.id.btn_cancel).setOnClickListener(new UncheckDismissListener(this, dialog));
        view.findViewById(R.id.btn_ok).setOnClickListener(new EmailConfirmListener(this, editText, dialog));
    }

    /**
     * Sends one snapshot of the stored settings under event 1400 each time the screen is created.
     * When disabled, only value 2 is sent. When enabled, 1 is sent, then one pair per feature: for
     * example, locate on with the rest off gives (1,1), (1,4), (1,6), (1,8), (1,10).
     */
    private void reportSmartFinderStatus() {
        // 上报用户状态
        if (!SmartSettings.isSmartFinderEnabled(appContext)) {
            NqLogger.logInt("1400", 2);
            EventTracker.logEvent(getApplicationContext(), "1400", "2");
        } else {
            NqLogger.logInt("1400", 1);
            EventTracker.logEvent(getApplicationContext(), "1400", "1");
            // Each feature uses two codes, an odd one when on and the next even one when off, so
            // the five features cover 1 to 10.
            if (SmartSettings.isLocateEnabled(appContext)) {
                NqLogger.logTwoInts("1400", 1, 1);
                EventTracker.logEvent(getApplicationContext(), "1400", "1", "1");
            } else {
                NqLogger.logTwoInts("1400", 1, 2);
                EventTracker.logEvent(getApplicationContext(), "1400", "1", "2");
            }

            if (SmartSettings.isSnapshotEnabled(appContext)) {
                NqLogger.logTwoInts("1400", 1, 3);
                EventTracker.logEvent(getApplicationContext(), "1400", "1", "3");
            } else {
                NqLogger.logTwoInts("1400", 1, 4);
                EventTracker.logEvent(getApplicationContext(), "1400", "1", "4");
            }

            if (SmartSettings.isBackupEnabled(appContext)) {
                NqLogger.logTwoInts("1400", 1, 5);
                EventTracker.logEvent(getApplicationContext(), "1400", "1", "5");
            } else {
                NqLogger.logTwoInts("1400", 1, 6);
                EventTracker.logEvent(getApplicationContext(), "1400", "1", "6");
            }

            if (SmartSettings.isTrackingEnabled(appContext)) {
                NqLogger.logTwoInts("1400", 1, 7);
                EventTracker.logEvent(getApplicationContext(), "1400", "1", "7");
            } else {
                NqLogger.logTwoInts("1400", 1, 8);
                EventTracker.logEvent(getApplicationContext(), "1400", "1", "8");
            }

            if (SmartSettings.isWipeEnabled(appContext)) {
                NqLogger.logTwoInts("1400", 1, 9);
                EventTracker.logEvent(getApplicationContext(), "1400", "1", "9");
            } else {
                NqLogger.logTwoInts("1400", 1, 10);
                EventTracker.logEvent(getApplicationContext(), "1400", "1", "10");
            }
        }
    }

    /**
     * appContext must be set before initViews and reportSmartFinderStatus because both read
     * SmartSettings through it. showPointAnimation runs last because it needs pointImage from
     * initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.smart_finder);
        appContext = getApplicationContext();
        // Identifies AdminReceiver for the isAdminActive check in enableSmartFinder.
        adminComponent = new ComponentName(this, AdminReceiver.class);
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        ((TextView) findViewById(R.id.text_activity_title)).setText(R.string.smart_finder_title);
        // The up arrow goes through FinishClickListener, which receives this activity.
        findViewById(R.id.navi_go_up).setOnClickListener(new FinishClickListener(this));

        initViews();
        reportSmartFinderStatus();
        showPointAnimation();
    }

    int selectedType = 0;

    /**
     * Looks up every view and sends all clicks to this activity's onClick. For each feature, both
     * the whole row and its checkbox are registered, and onClick lets the row case fall through
     * into the checkbox case.
     */
    private void initViews() {
        smartFinderButton = (CheckBox) findViewById(R.id.smart_finder_button);
        locateButton = (CheckBox) findViewById(R.id.locate_button);
        snapshootButton = (CheckBox) findViewById(R.id.snapshoot_button);
        backupContactsButton = (CheckBox) findViewById(R.id.backup_contacts_button);
        trackingButton = (CheckBox) findViewById(R.id.tracking_button);
        wipeButton = (CheckBox) findViewById(R.id.wipe_button);

        conditionNumber = (TextView) findViewById(R.id.condition_number);
        triggerTips = (TextView) findViewById(R.id.trigger_tips);
        conditionTitle = (TextView) findViewById(R.id.condition_title);
        locateTitle = (TextView) findViewById(R.id.locate_title);
        snapshootTitle = (TextView) findViewById(R.id.snapshoot_title);
        backupContactsTitle = (TextView) findViewById(R.id.backup_contacts_title);
        trackingTitle = (TextView) findViewById(R.id.tracking_title);
        wipeTitle = (TextView) findViewById(R.id.wipe_title);
        wipeWarn = (TextView) findViewById(R.id.wipe_warn);

        pointImage = (ImageView) findViewById(R.id.img_point);

        // Throws ClassCastException if the layout gives img_point a background that is not an
        // AnimationDrawable.
        pointAnimation = (AnimationDrawable) pointImage.getBackground();

        smartFinderButton.setOnClickListener(this);
        locateButton.setOnClickListener(this);
        snapshootButton.setOnClickListener(this);
        backupContactsButton.setOnClickListener(this);
        trackingButton.setOnClickListener(this);
        wipeButton.setOnClickListener(this);

        // These are the rows around the checkboxes; their cases toggle the checkbox by hand and
        // then share the checkbox case's code.
        findViewById(R.id.smart_finder).setOnClickListener(this);
        findViewById(R.id.trigger_condition).setOnClickListener(this);
        findViewById(R.id.layout_locate).setOnClickListener(this);
        findViewById(R.id.snapshoot_condition).setOnClickListener(this);
        findViewById(R.id.layout_backup_contacts).setOnClickListener(this);
        findViewById(R.id.layout_tracking).setOnClickListener(this);
        findViewById(R.id.wipe_data).setOnClickListener(this);
    }

    /**
     * When the master flag is off, every box shows unchecked, but the stored per-feature flags are
     * left as they are, so they come back when the master is turned on again.
     */
    final void refreshCheckBoxes() {
        if (!SmartSettings.isSmartFinderEnabled(appContext)) {
            smartFinderButton.setChecked(false);
            locateButton.setChecked(false);
            snapshootButton.setChecked(false);
            backupContactsButton.setChecked(false);
            trackingButton.setChecked(false);
            wipeButton.setChecked(false);
        } else {
            // This always resolves to true in this branch; it is kept as a read of storage so the
            // box reflects the stored value.
            smartFinderButton.setChecked(SmartSettings.isSmartFinderEnabled(appContext));
            locateButton.setChecked(SmartSettings.isLocateEnabled(appContext));
            snapshootButton.setChecked(SmartSettings.isSnapshotEnabled(appContext));
            backupContactsButton.setChecked(SmartSettings.isBackupEnabled(appContext));
            trackingButton.setChecked(SmartSettings.isTrackingEnabled(appContext));
            wipeButton.setChecked(SmartSettings.isWipeEnabled(appContext));
        }
    }

    /**
     * Greys every title when the master flag is off and uses the normal colours when it is on. The
     * uninstall tip is shown only while smart finder is enabled.
     */
    final void refreshTextColors() {
        if (!SmartSettings.isSmartFinderEnabled(appContext)) {
            conditionTitle.setTextColor(appContext.getResources().getColor(R.color.nq_color_light_grey3));
            conditionNumber.setTextColor(appContext.getResources().getColor(R.color.nq_color_light_grey3));
            locateTitle.setTextColor(appContext.getResources().getColor(R.color.nq_color_light_grey3));
            snapshootTitle.setTextColor(appContext.getResources().getColor(R.color.nq_color_light_grey3));
            backupContactsTitle.setTextColor(appContext.getResources().getColor(R.color.nq_color_light_grey3));
            trackingTitle.setTextColor(appContext.getResources().getColor(R.color.nq_color_light_grey3));
            wipeWarn.setTextColor(appContext.getResources().getColor(R.color.nq_color_light_grey3));
            wipeTitle.setTextColor(appContext.getResources().getColor(R.color.nq_color_light_grey3));
            findViewById(R.id.smart_uninstall_tip).setVisibility(View.GONE);
        } else {
            conditionTitle.setTextColor(appContext.getResources().getColor(R.color.black_main_title_text));
            conditionNumber.setTextColor(appContext.getResources().getColor(R.color.blue_bg));
            locateTitle.setTextColor(appContext.getResources().getColor(R.color.black_main_title_text));
            snapshootTitle.setTextColor(appContext.getResources().getColor(R.color.black_main_title_text));
            backupContactsTitle.setTextColor(appContext.getResources().getColor(R.color.black_main_title_text));
            trackingTitle.setTextColor(appContext.getResources().getColor(R.color.black_main_title_text));
            wipeWarn.setTextColor(appContext.getResources().getColor(R.color.wipe_data_text));
            wipeTitle.setTextColor(appContext.getResources().getColor(R.color.black_main_title_text));
            findViewById(R.id.smart_uninstall_tip).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The flag is set here only when the device admin is active, a secure lock exists and smart
     * finder is not yet enabled. In every other case, including already enabled, it opens
     * EnableSmartFinderActivity and returns without logging 1403.
     */
    private void enableSmartFinder() {
        if (!devicePolicyManager.isAdminActive(adminComponent) || !CommonUtils.hasSecureLock(appContext)
                || SmartSettings.isSmartFinderEnabled(appContext)) {
            Intent intent = new Intent(this, EnableSmartFinderActivity.class);
            startActivity(intent);
            return;
        }

        SmartSettings.setSmartFinderEnabled(appContext, true);

        // The map screen is opened only if SmartSettings says it is not already running, so a
        // second instance is not stacked.
        if (!SmartSettings.isSmartMapRunning(appContext)) {
            Intent intent = new Intent(this, SmartMapActivity.class);
            startActivity(intent);
        }
        NqLogger.logEvent("1403");
        EventTracker.logEvent(getApplicationContext(), "1403");
    }

    /**
     * Confirms turning smart finder off. This method does not change the stored flag; the OK
     * button gives this activity and the dialog to RemoveAdminClickListener.
     */
    private void showCloseDialog() {
        Dialog dialog = new Dialog(this, R.style.CustomDialog);
        String message = getString(R.string.auto_smart_finder_close);
        String okBtn = getString(R.string.label_ok);
        View view = createDialogView(message, okBtn);
        dialog.setContentView(view);
        dialog.show();
        view.findViewById(R.id.btn_cancel).setOnClickListener(new DismissClickListener(this, dialog));
        view.findViewById(R.id.btn_ok).setOnClickListener(new RemoveAdminClickListener(this, dialog));
    }

    /**
     * Asks the user to sign in before contact backup. Cancel via back or outside touch goes to
     * SwitchCancelListener, Cancel goes to UncheckClickListener, and OK goes to
     * SignInClickListener.
     */
    private void showLoginDialog() {
        Dialog dialog = new Dialog(this, R.style.CustomDialog);
        String message = getString(R.string.smart_login_dialog);
        String okBtn = getString(R.string.dialog_login_ok_button);
        View view = createDialogView(message, okBtn);
        dialog.setContentView(view);
        dialog.show();
        dialog.setOnCancelListener(new SwitchCancelListener(this));
        view.findViewById(R.id.btn_cancel).setOnClickListener(new UncheckClickListener(this, dialog));
        view.findViewById(R.id.btn_ok).setOnClickListener(new SignInClickListener(this, dialog));
    }

    /**
     * A CheckBox flips its own checked state before its click listener runs, so checkbox cases
     * read the new state directly. Row cases have no such toggle, so they flip the box by hand and
     * fall through. Breaks are left out on purpose.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        switch (view.getId()) {
        case R.id.smart_finder:
            // Falls through into the checkbox case below, which now sees the flipped state.
            smartFinderButton.setChecked(!smartFinderButton.isChecked());
        case R.id.smart_finder_button:
            if (smartFinderButton.isChecked()) {
                enableSmartFinder();
                // 上报用户操作
                NqLogger.logEvent("1401");
                EventTracker.logEvent(getApplicationContext(), "1401");
            } else {
                showCloseDialog();
                // 上报用户操作
                NqLogger.logInt("1402", 1);
                EventTracker.logEvent(getApplicationContext(), "1402", "1");
            }
            // These run after either branch and re-read storage. If enableSmartFinder only opened
            // another screen, or the close dialog is still open, the boxes snap back to the stored
            // values instead of the tapped ones.
            setControlsEnabled(SmartSettings.isSmartFinderEnabled(appContext));
            refreshCheckBoxes();
            refreshTextColors();
            // Any tap on the master switch stops the pointer animation.
            stopPointAnimation();
            break;

        case R.id.trigger_condition:
            startActivity(new Intent(getApplicationContext(), TriggerConditionDialog.class));
            // 上报用户操作
            NqLogger.logEvent("1415");
            EventTracker.logEvent(getApplicationContext(), "1415");
            break;
        case R.id.layout_locate:
            // The email check comes before the toggle, so a blocked row tap leaves the checkbox
            // unchanged. The same check runs again after falling through.
            if (TextUtils.isEmpty(AccountHelper.getEmail(appContext))) {
                showEmailDialog(getString(R.string.smart_email_dialog_locate));
                return;
            }
            locateButton.setChecked(!locateButton.isChecked());
        case R.id.locate_button:
            if (TextUtils.isEmpty(AccountHelper.getEmail(appContext))) {
                showEmailDialog(getString(R.string.smart_email_dialog_locate));
                return;
            }
            // Stores the box's current state, which the row case has just flipped or the CheckBox
            // flipped itself.
            SmartSettings.setLocateEnabled(appContext, locateButton.isChecked());
            // 上报用户操作
            NqLogger.logEvent(locateButton.isChecked() ? "1405" : "1406");
            if (locateButton.isChecked()) {
                EventTracker.logEvent(getApplicationContext(), "1405");
            } else {
                EventTracker.logEvent(getApplicationContext(), "1406");
            }
            break;

        // Same pattern as locate, using the photo wording in the email prompt.
        case R.id.snapshoot_condition:
            if (TextUtils.isEmpty(AccountHelper.getEmail(appContext))) {
                showEmailDialog(getString(R.string.smart_email_dialog_photo));
                return;
            }
            snapshootButton.setChecked(!snapshootButton.isChecked());
        case R.id.snapshoot_button:
            if (TextUtils.isEmpty(AccountHelper.getEmail(appContext))) {
                showEmailDialog(getString(R.string.smart_email_dialog_photo));
                return;
            }
            SmartSettings.setSnapshotEnabled(appContext, snapshootButton.isChecked());
            // 上报用户操作
            NqLogger.logEvent(snapshootButton.isChecked() ? "1407" : "1408");
            if (snapshootButton.isChecked()) {
                EventTracker.logEvent(getApplicationContext(), "1407");
            } else {
                EventTracker.logEvent(getApplicationContext(), "1408");
            }
            break;
        // Backup needs a signed-in account rather than an email. A blocked attempt logs 1426 and
        // opens the login dialog.
        case R.id.layout_backup_contacts:
            if (AccountHelper.isAccountEmpty(appContext)) {
                NqLogger.logEvent("1426");
                EventTracker.logEvent(getApplicationContext(), "1426");
                showLoginDialog();
                return;
            }
            backupContactsButton.setChecked(!backupContactsButton.isChecked());
        case R.id.backup_contacts_button:
            if (AccountHelper.isAccountEmpty(appContext)) {
                NqLogger.logEvent("1426");
                EventTracker.logEvent(getApplicationContext(), "1426");
                showLoginDialog();
                return;
            }
            SmartSettings.setBackupEnabled(appContext, backupContactsButton.isChecked());
            // 上报用户操作
            NqLogger.logEvent(backupContactsButton.isChecked() ? "1409" : "1410");
            if (backupContactsButton.isChecked()) {
                EventTracker.logEvent(getApplicationContext(), "1409");
            } else {
                EventTracker.logEvent(getApplicationContext(), "1410");
            }
            break;

        // Membership is checked before sign-in. A non-member's box is forced unchecked,
        // selectedType becomes 4 and the upgrade dialog names the tracking feature.
        case R.id.layout_tracking:
            // 付费相关
            if (!AccountHelper.isMember(getApplicationContext())) {
                trackingButton.setChecked(false);
                selectedType = 4;
                showUpgradeDialog(getString(R.string.whole_day_tracking));
                return;
            }
            // 检查是否登陆
            if (AccountHelper.isAccountEmpty(getApplicationContext())) {
                NqLogger.logEvent("1429");
                EventTracker.logEvent(getApplicationContext(), "1429");
                Intent intent = new Intent(getApplicationContext(), TipLoginDialog.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                return;
            }
            trackingButton.setChecked(!trackingButton.isChecked());
        case R.id.tracking_button:
            // 付费相关
            if (!AccountHelper.isMember(getApplicationContext())) {
                trackingButton.setChecked(false);
                selectedType = 4;
                showUpgradeDialog(getString(R.string.whole_day_tracking));
                return;
            }
            // 检查是否登陆
            if (AccountHelper.isAccountEmpty(getApplicationContext())) {
                NqLogger.logEvent("1429");
                EventTracker.logEvent(getApplicationContext(), "1429");
                Intent intent = new Intent(getApplicationContext(), TipLoginDialog.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                return;
            }
            // This is reached only by a signed-in member.
            SmartSettings.setTrackingEnabled(appContext, trackingButton.isChecked());
            // 上报用户操作
            NqLogger.logEvent(trackingButton.isChecked() ? "1411" : "1412");
            // Enabling also logs 1421. NqLogger gets 1411 from the line above, and EventTracker
            // gets both 1421 and 1411.
            if (trackingButton.isChecked()) {
                NqLogger.logEvent("1421");
                EventTracker.logEvent(getApplicationContext(), "1421");
                EventTracker.logEvent(getApplicationContext(), "1411");
            } else {
                EventTracker.logEvent(getApplicationContext(), "1412");
            }
            break;
        // Same gating as tracking: a non-member sets selectedType to 5 and sees the wipe upgrade
        // dialog, and a member who is not signed in gets TipLoginDialog type 3 and logs 1432.
        case R.id.wipe_data:
            // 付费相关
            if (!AccountHelper.isMember(getApplicationContext())) {
                wipeButton.setChecked(false);
                selectedType = 5;
                showUpgradeDialog(getString(R.string.wipe_data));
                return;
            }
            // 检查是否登陆
            if (AccountHelper.isAccountEmpty(getApplicationContext())) {
                NqLogger.logEvent("1432");
                EventTracker.logEvent(getApplicationContext(), "1432");
                Intent intent = new Intent(getApplicationContext(), TipLoginDialog.class);
                intent.putExtra("type", 3);
                startActivity(intent);
                return;
            }
            wipeButton.setChecked(!wipeButton.isChecked());
        case R.id.wipe_button:
            // 付费相关
            if (!AccountHelper.isMember(getApplicationContext())) {
                wipeButton.setChecked(false);
                selectedType = 5;
                showUpgradeDialog(getString(R.string.wipe_data));
                return;
            }
            // 检查是否登陆
            if (AccountHelper.isAccountEmpty(getApplicationContext())) {
                NqLogger.logEvent("1432");
                EventTracker.logEvent(getApplicationContext(), "1432");
                Intent intent = new Intent(getApplicationContext(), TipLoginDialog.class);
                intent.putExtra("type", 3);
                startActivity(intent);
                return;
            }
            SmartSettings.setWipeEnabled(appContext, wipeButton.isChecked());
            // 上报用户操作
            NqLogger.logEvent(wipeButton.isChecked() ? "1413" : "1414");
            // Enabling also logs 1422 next to 1413; disabling logs only 1414.
            if (wipeButton.isChecked()) {
                NqLogger.logEvent("1422");
                EventTracker.logEvent(getApplicationContext(), "1422");
                EventTracker.logEvent(getApplicationContext(), "1413");
            } else {
                EventTracker.logEvent(getApplicationContext(), "1414");
            }
            break;
        }
    }

    /**
     * Stops the animation if it is still running when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPointAnimation();
    }

    /**
     * Ends the EventTracker session opened in onResume; the two calls must stay paired.
     */
    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.endSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.startSession(this);
        // If the secure lock was removed while the screen was away, the master flag is turned off
        // before the UI is redrawn, so the refresh below shows it as off.
        if (!CommonUtils.hasSecureLock(this) && SmartSettings.isSmartFinderEnabled(appContext)) {
            setSmartFinderEnabled(false);
        }
        refreshCheckBoxes();
        refreshTextColors();
        // The enabled state is taken from storage after the possible disable above, not from the
        // checkbox.
        setControlsEnabled(SmartSettings.isSmartFinderEnabled(appContext));
        // Both texts format the stored trigger count into string resources. They are refreshed on
        // each resume so a change made in TriggerConditionDialog appears when the user returns.
        conditionNumber.setText(getString(R.string.smart_antilost_count, SmartSettings.getTriggerTimes(appContext)));
        triggerTips.setText(getString(R.string.smart_trigger_tips, SmartSettings.getTriggerTimes(appContext)));
    }

    /**
     * Shows the pointer only when the launching intent carries the isSmartFinderAnimPlayed extra
     * as true and smart finder is still off. A missing extra counts as false. StartRunnable is
     * posted to the view's queue, so it runs after onCreate returns.
     */
    private void showPointAnimation() {
        if (getIntent().getBooleanExtra(UserInfoKey.isSmartFinderAnimPlayed.toString(), false)) {
            if (!SmartSettings.isSmartFinderEnabled(appContext)) {
                pointImage.setVisibility(View.VISIBLE);
                pointImage.post(new StartRunnable(this));
            }
        }
    }

    /**
     * Does nothing if the animation is not running; otherwise StopRunnable is posted to run after
     * 500 ms.
     */
    private void stopPointAnimation() {
        if (pointAnimation.isRunning()) {
            pointImage.postDelayed(new StopRunnable(this), 500);
        }
    }
}
