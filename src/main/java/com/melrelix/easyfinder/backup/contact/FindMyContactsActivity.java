/*
 * Shows the contact backup screen: on each resume it counts the phone's contacts and reads the
 * backed-up count, last backup time and Wi-Fi auto-backup flag from the contact preferences, then
 * may offer one backup prompt. Clicks on the backup, restore and auto-backup rows go through
 * ensureSignedIn. With a stored username the action runs at once. Otherwise SignInChoiceActivity
 * is started with an extra naming the action, and onActivityResult reads that extra back on
 * RESULT_OK to run the same action. Backup and restore are handed off by setting a static pending
 * flag on ServerBackupDoing or ServerRestoreDoing before starting that activity.
 */
package com.melrelix.easyfinder.backup.contact;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.account.ui.SignInChoiceActivity;
import com.melrelix.easyfinder.backup.contact.vcard.VcardUris;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.AccountKey;
import com.melrelix.easyfinder.core.ContactsKey;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.NqLogger;

public class FindMyContactsActivity extends Activity implements View.OnClickListener {

    private CheckBox autoBackupCheckBox;

    private TextView tvPhoneContacts;
    private TextView tvBackedUp;

    private RelativeLayout backupLayout;
    private RelativeLayout restoreLayout;
    private RelativeLayout autoBackupLayout;

    private TextView tvLastBackupTime;
    /**
     * Caller code read from the launching intent's FromActivity extra, 3 when absent; it is only
     * reported in the 1600 event logged in onResume.
     */
    private int fromActivity;// 从哪个Activity jump进来的

    /**
     * Set once the service-launched prompt has been shown, so later onResume calls on this
     * instance neither repeat it nor show the first-backup prompt.
     */
    private boolean backupPromptShown;

    /**
     * The flag must be set before starting the activity, because ServerBackupDoing.onCreate begins
     * exporting only when it finds pendingBackup true, and it clears the flag there.
     */
    final void startBackup() {
        ServerBackupDoing.pendingBackup = true;
        Intent intent = new Intent(this, ServerBackupDoing.class);
        startActivity(intent);
    }

    /**
     * Returns true when the account preferences hold a non-empty username. Otherwise it starts
     * SignInChoiceActivity for a result with extraSpec set to true, so onActivityResult can resume
     * that action, and returns false so the caller does nothing yet.
     */
    final boolean ensureSignedIn(String extraSpec, int flag) {
        boolean validated = false;
        PrefStore pref = PrefsRegistry.getInstance(this).accountPrefs;
        String username = pref.getStringOr(AccountKey.USERNAME, "");
        // Every call in this class passes 0, so the code sent is 10; any other flag would send 9.
        int caller = flag == 0 ? 10 : 9;
        if (!TextUtils.isEmpty(username)) {
            validated = true;
        } else {
            LogUtil.info("backup", "start");
            Intent newIntent = new Intent(FindMyContactsActivity.this, SignInChoiceActivity.class);
            newIntent.putExtra(extraSpec, true);
            newIntent.putExtra("FromActivity", caller);
            // Request code 0 is not checked on return; onActivityResult looks only at the result
            // code and extras.
            startActivityForResult(newIntent, 0);
        }
        return validated;
    }

    /**
     * Mirrors startBackup: the static restorePending flag on ServerRestoreDoing is set before that
     * activity starts.
     */
    private void startRestore() {
        ServerRestoreDoing.restorePending = true;
        Intent intent = new Intent(this, ServerRestoreDoing.class);
        startActivity(intent);
    }

    /**
     * Builds a title-less custom dialog showing message, with the OK button relabelled as the
     * backup action; each button's listener receives this activity, the message and the dialog
     * itself.
     */
    private void showConfirmDialog(CharSequence message) {
        Dialog customDialog = new Dialog(this, R.style.CustomDialog);
        View titlelessDialog = View.inflate(this, R.layout.custom_dialog, null);
        titlelessDialog.findViewById(R.id.dialog_bg).setBackgroundResource(R.drawable.dialog_background_notitle);

        titlelessDialog.findViewById(R.id.layout_title).setVisibility(View.GONE);
        ((TextView) titlelessDialog.findViewById(R.id.dialog_message)).setText(message);

        Button cancelButton = (Button) titlelessDialog.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new FirstBackupConfirmListener(this, message, customDialog));

        Button confirmButton = (Button) titlelessDialog.findViewById(R.id.btn_ok);
        confirmButton.setText(R.string.text_backup);
        confirmButton.setOnClickListener(new BackupDialogClickListener(this, message, customDialog));
        customDialog.setContentView(titlelessDialog);
        customDialog.show();
    }

    /**
     * Inverts the stored flag rather than reading the checkbox, so the result is the same whether
     * the click came from the checkbox, which toggles itself, from the row, or from a sign-in
     * return. For example, stored false gives a checked box, true is written back and event 1603
     * is logged with 1; stored true gives an unchecked box and 2.
     */
    private void toggleAutoBackup() {
        PrefStore pref = PrefsRegistry.getInstance(this).contactPrefs;
        autoBackupCheckBox.setChecked(!pref.getBooleanOr(ContactsKey.is_auto_backup_in_wifi, false));
        // 设置wlan下自动备份到服务器的开关
        pref.setBoolean(ContactsKey.is_auto_backup_in_wifi, autoBackupCheckBox.isChecked());
        if (autoBackupCheckBox.isChecked()) {
            NqLogger.logInt("1603", 1);
            EventTracker.logEvent(getApplicationContext(), "1603", "1");
        } else {
            NqLogger.logInt("1603", 2);
            EventTracker.logEvent(getApplicationContext(), "1603", "2");
        }
    }

    /**
     * Acts only on RESULT_OK with data. Each of the three extras set through ensureSignedIn is
     * checked on its own, so an intent carrying several would run each action in turn.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
        case RESULT_OK:
            if (data != null && data.getBooleanExtra("backup_sign_in", false)) {
                startBackup();
            }
            if (data != null && data.getBooleanExtra("restore_sign_in", false)) {
                startRestore();
            }
            if (data != null && data.getBooleanExtra("auto_backup_sign_in", false)) {
                toggleAutoBackup();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.navi_go_up:
            finish();
            break;
        // The row and the checkbox share one path, so both go through the stored preference in
        // toggleAutoBackup.
        case R.id.auto_backup_layout:
        case R.id.autobackup_checkbox:
            if (ensureSignedIn("auto_backup_sign_in", 0)) {
                toggleAutoBackup();
            }
            break;
        case R.id.layout_backup:
            if (ensureSignedIn("backup_sign_in", 0)) {
                startBackup();
            }
            break;
        case R.id.layout_restore:
            if (ensureSignedIn("restore_sign_in", 0)) {
                startRestore();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Only binds views and listeners and reads fromActivity; everything shown is loaded in
     * onResume, so it is reloaded whenever the screen returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        TextView t = (TextView) findViewById(R.id.text_activity_title);
        t.setText(R.string.find_my_contacts);

        ((TextView) findViewById(R.id.contacts_backup_note)).setText(Html.fromHtml(getString(R.string.text_contacts_backup_note)));
        findViewById(R.id.navi_go_up).setOnClickListener(this);

        autoBackupLayout = (RelativeLayout) findViewById(R.id.auto_backup_layout);
        autoBackupCheckBox = (CheckBox) findViewById(R.id.autobackup_checkbox);
        tvPhoneContacts = (TextView) findViewById(R.id.tv_phone_contacts);
        tvBackedUp = (TextView) findViewById(R.id.tv_backed_up);
        backupLayout = (RelativeLayout) findViewById(R.id.layout_backup);
        restoreLayout = (RelativeLayout) findViewById(R.id.layout_restore);
        tvLastBackupTime = (TextView) findViewById(R.id.last_backup_time);

        backupLayout.setOnClickListener(this);
        restoreLayout.setOnClickListener(this);
        autoBackupLayout.setOnClickListener(this);
        autoBackupCheckBox.setOnClickListener(this);

        Intent intent = getIntent();
        fromActivity = intent.getIntExtra("FromActivity", 3);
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
        PrefStore settings = PrefsRegistry.getInstance(this).contactPrefs;
        // The backed-up count is stored as a string; "0" is the default when nothing is stored.
        String numBackedUp = settings.getStringOr(ContactsKey.contacts_network_num, "0");
        // 获取联系人备份时间
        String backupTime = settings.getStringOr(ContactsKey.contacts_backup_time, null);
        // 获取是否开启wlan下自动备份到服务器
        autoBackupCheckBox.setChecked(settings.getBooleanOr(ContactsKey.is_auto_backup_in_wifi, false));

        // 准备要查询的所有字段 (query不查询整个表里所有字段)
        String[] columns = new String[] { "_id", };
        // Only _id is requested because only the row count is used.
        Cursor c = getContentResolver().query(VcardUris.CONTACTS_URI, columns, null, null, null);
        // 查询失败时改用旧的联系人接口
        if (c == null) {
            Uri people = Uri.parse("content://contacts/people");
            c = getContentResolver().query(people, columns, null, null, null);
        }
        // Set to 0 first so the label is correct when both queries return null or the cursor is
        // empty; the real count replaces it only when positive.
        tvPhoneContacts.setText(getString(R.string.text_contacts_guide_number_of_people, "0"));

        // c.getCount 可以看到总共有几条记录
        Integer count = 0;
        if (c != null) {
            // The result of moveToFirst is ignored; getCount gives the row total whatever the
            // cursor position.
            c.moveToFirst();
            count = c.getCount();
            // 设置总共有几条联系人
            if (count > 0) {
                tvPhoneContacts.setText(getString(R.string.text_contacts_guide_number_of_people, count.toString()));
            }
            c.close();
        }
        Intent data = getIntent();
        // 如果是从服务进入，显示一个对话框
        if (data != null && data.getBooleanExtra("FromService", false) && !backupPromptShown) {
            showConfirmDialog(getString(R.string.backup_now));
            backupPromptShown = true;
            NqLogger.logEvent("1604");
            EventTracker.logEvent(getApplicationContext(), "1604");
        }

        // A stored count of exactly "0" counts as never backed up: the last-backup time is hidden
        // and the first-backup prompt may be offered, unless the service prompt was shown first.
        if (numBackedUp.equals("0")) {
            tvBackedUp.setText(getString(R.string.text_contacts_guide_has_backup, "0"));
            if (settings.getBooleanOr(ContactsKey.is_first_backup, true) && !backupPromptShown) {
                showConfirmDialog(getString(R.string.first_backup_msg));
                // Cleared right away, whatever the user then does, so the first-backup prompt
                // appears once.
                settings.setBoolean(ContactsKey.is_first_backup, false);
                NqLogger.logEvent("1607");
                EventTracker.logEvent(getApplicationContext(), "1607");
            }
            tvLastBackupTime.setVisibility(View.GONE);
        } else {
            tvBackedUp.setText(getString(R.string.text_contacts_guide_has_backup, numBackedUp));
            tvLastBackupTime.setVisibility(View.VISIBLE);
            tvLastBackupTime.setText(getString(R.string.last_backup_time, backupTime));
        }

        // Logs 2 if auto-backup is on and 1 if it is off, then the phone contact count, the
        // backed-up count, the backup time (null when none is stored) and the caller code; the
        // same values go to EventTracker.
        NqLogger.logSext("1600", (autoBackupCheckBox.isChecked() ? "2" : "1"), count + "", numBackedUp, backupTime,
                fromActivity + "");
        EventTracker.logEvent(getApplicationContext(), "1600",
                (autoBackupCheckBox.isChecked() ? "2" : "1"), count + "", numBackedUp, backupTime,
                fromActivity + "");
    }
}
