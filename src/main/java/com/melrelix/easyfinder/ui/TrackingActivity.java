/*
 * Screen for whole-day tracking. It shows two HTML-formatted points, an upgrade button, a login
 * button and an overflow menu, each handled by a separate listener class that holds this activity.
 * onCreate builds and wires the views and logs a visit, and onResume recomputes their visibility
 * from AccountHelper each time the screen returns. TrackingOverflowListener reads overflowButton
 * and overflowItemClickListener from here, and TrackingItemClickListener calls back into
 * showCancelUpgradeDialog.
 */
package com.melrelix.easyfinder.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.melrelix.android.AccountHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.NqLogger;

public class TrackingActivity extends BaseActivity {

    TextView userTypeView;// 显示用户现在的用户等级，免费用户还是试用用户
    TextView endTimeView;// 显示试用用户升级的时间
    Button upgradeButton;// 升级按钮
    String upgradeDate;
    boolean loggedIn;

    /**
     * Kept as a field so TrackingOverflowListener can anchor its popup to it.
     */
    View overflowButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trajectory_tracking);
        ((TextView) findViewById(R.id.text_activity_title)).setText(R.string.whole_day_tracking);
        findViewById(R.id.navi_go_up).setOnClickListener(new TrackingBackListener(this));

        ((TextView) findViewById(R.id.tracking_point_one)).setText(Html
                .fromHtml(getString(R.string.tracking_point_one)));
        ((TextView) findViewById(R.id.tracking_point_two)).setText(Html
                .fromHtml(getString(R.string.tracking_point_two)));

        // onResume, which runs after onCreate, uses all three of these views.
        upgradeButton = (Button) findViewById(R.id.tracking_upgrade_button);
        userTypeView = (TextView) findViewById(R.id.tracking_user_type);
        endTimeView = (TextView) findViewById(R.id.tracking_end_time);
        upgradeButton.setOnClickListener(new TrackingUpgradeListener(this));

        overflowButton = findViewById(R.id.ic_action_overflow);
        overflowButton.setVisibility(View.VISIBLE);
        overflowButton.setOnClickListener(new TrackingOverflowListener(this));
        // Event 1800 goes to both loggers, once as an int and once as a string, with 2 for members
        // and 1 otherwise.
        NqLogger.logInt("1800", AccountHelper.isMember(this) ? 2 : 1);
        EventTracker.logEvent(getApplicationContext(), "1800",
                AccountHelper.isMember(this) ? "2" : "1");
        findViewById(R.id.login_button).setOnClickListener(new TrackingLoginListener(this));
    }

    /**
     * Builds a confirm dialog in the CustomDialog style. Cancel only dismisses it, while OK starts
     * payment and then dismisses it.
     */
    final void showCancelUpgradeDialog() {
        Dialog dialog = new Dialog(this, R.style.CustomDialog);
        View view = View.inflate(this, R.layout.custom_dialog, null);
        TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
        dialogTitle.setText(R.string.wipe_data_upgrade_cancel);
        TextView msg = (TextView) view.findViewById(R.id.dialog_message);
        msg.setText(R.string.wipe_data_upgrade_cancel_message);
        Button cancel = (Button) view.findViewById(R.id.btn_cancel);
        Button ok = (Button) view.findViewById(R.id.btn_ok);
        dialog.setContentView(view);
        dialog.show();
        cancel.setOnClickListener(new TrackingCancelDialogListener(this, dialog));
        ok.setOnClickListener(new TrackingConfirmDialogListener(this, dialog));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both account values are re-read on every resume, so changes made while the screen was
        // away show on return.
        upgradeDate = AccountHelper.getExpiredTime(getApplicationContext());
        loggedIn = AccountHelper.canUseFullFeatures(this);
        // With full features, the upgrade button shows and login hides. Otherwise upgrade hides,
        // and login shows only when the account is empty.
        if (loggedIn) {
            upgradeButton.setVisibility(View.VISIBLE);
            findViewById(R.id.login_button).setVisibility(View.GONE);
        } else {
            upgradeButton.setVisibility(View.GONE);
            if (AccountHelper.isAccountEmpty(getApplicationContext())) {
                findViewById(R.id.login_button).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.login_button).setVisibility(View.GONE);
            }
        }

        // The end date shows only for a member whose expiry string is non-empty.
        if (TextUtils.isEmpty(upgradeDate) || !AccountHelper.isMember(getApplicationContext())) {
            endTimeView.setVisibility(View.GONE);
        } else {
            endTimeView.setVisibility(View.VISIBLE);
            endTimeView.setText(getString(R.string.wipe_data_upgrade_date, upgradeDate));
        }

        // Free users get no level line; every other user type sees the level name.
        if (AccountHelper.getUserType(this) == AccountHelper.TYPE_FREE) {
            userTypeView.setVisibility(View.GONE);
        } else {
            userTypeView.setVisibility(View.VISIBLE);
            userTypeView.setText(getString(R.string.wipe_data_upgrade_text,
                    AccountHelper.getLevelName(this)));
        }
    }

    /**
     * Created at construction, before onCreate. Its positions 0 and 1 match the order of
     * TrackingOverflowListener's items.
     */
    AdapterView.OnItemClickListener overflowItemClickListener = new TrackingItemClickListener(this);
}
