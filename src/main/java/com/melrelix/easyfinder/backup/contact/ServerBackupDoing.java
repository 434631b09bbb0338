/*
 * Runs one manual contact backup to the server inside a progress-dialog activity. onCreate starts
 * work only when the caller set the static pendingBackup flag: prepareExport creates a backup file
 * and posts a BackupThreadStarter, and codes carried in msg.arg1 then drive handleMessage, where
 * 30 starts a ServerBackupPathTask thread and 33 or 42 call uploadContacts, which passes account
 * and device parameters to a ContactProcessor. The processor reports through the
 * ContactTransferListener callbacks, which update the progress text and, on the outcome, save the
 * backed-up count and date to the contact preferences and show a result dialog built by id in
 * onCreateDialog. The static backupActivity, dialogMessage and pendingBackup are shared across
 * instances.
 */
package com.melrelix.easyfinder.backup.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.melrelix.android.AccountHelper;
import com.melrelix.android.DateUtils;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.backup.contact.util.ContactBackup;
import com.melrelix.easyfinder.backup.contact.protocol.ContactProcessor;
import com.melrelix.easyfinder.backup.contact.protocol.ContactTransferListener;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.common.DialogUtils;
import com.melrelix.easyfinder.common.ProgDlgActivity;
import com.melrelix.easyfinder.common.TextProgressDialog;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.AccountKey;
import com.melrelix.easyfinder.core.ContactsKey;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.NqLogger;

public class ServerBackupDoing extends ProgDlgActivity implements ContactTransferListener {
    /**
     * Created in onCreate and reused for every upload; uploadContacts clears and refills it each
     * time.
     */
    private ContentValues uploadParams;

    /**
     * Path returned by ContactBackup.createBackupFile, empty when creation failed; the upload name
     * is this path with _final appended.
     */
    String vcardPath = "";

    /**
     * Static text that onCreateDialog reads for the message dialogs; it has to be set before
     * showDialog, and onCreate resets it when a new backup starts.
     */
    private static String dialogMessage = "";

    private PrefStore settings;

    /**
     * Created in onCreate with this activity as its listener; released on each outcome path, on a
     * back press and in onPostShow.
     */
    private ContactProcessor backupTask = null;
    /**
     * When set, onPostShow and a back press cancel it and drop the reference, so each task is
     * cancelled at most once here.
     */
    CancellableContactExporter pendingTask = null;

    /**
     * Set by FindMyContactsActivity.startBackup before this activity starts; onCreate consumes it,
     * so a recreated instance does not export again.
     */
    public static boolean pendingBackup = false;

    // 备份过程中发生的错误代码
    private int errorCode;

    /**
     * Static handle to the latest instance, cleared when dismissAndFinish or finishAndClear
     * finishes it, or when it is destroyed.
     */
    public static Activity backupActivity = null;

    /**
     * Contact count taken from msg.arg2 of message 30 or 33; saved as the backed-up count and put
     * into the success text.
     */
    private int contactCount = 0;
    /**
     * Set in handleMessage cases 30 and 33 before any upload; case 42 reuses whatever value an
     * earlier message left.
     */
    String uploadFileName = "";

    /**
     * Sends the device IDs, the stored username and password, the UID and the upload file name,
     * marked as not automatic, and starts the processor with code 901; results arrive through the
     * notify callbacks. Both callers catch its exceptions and show the network failure dialog.
     */
    private void uploadContacts() throws Exception {
        final PrefStore accountPref = PrefsRegistry.getInstance(this).accountPrefs;

        uploadParams.clear();
        uploadParams.put("IMEI", CommonUtils.getImei(this));
        uploadParams.put("IMSI", CommonUtils.getSubscriberId(this));
        uploadParams.put("ContentType", "AV_VCARD");
        uploadParams.put("Username", accountPref.getString(AccountKey.USERNAME));
        uploadParams.put("Password", accountPref.getString(AccountKey.PASSWORD));
        uploadParams.put("IsAutoBackup", false);
        uploadParams.put("UploadFileName", uploadFileName);
        uploadParams.put("UID", AccountHelper.getUid(this));

        backupTask.begin(901, uploadParams);
    }

    /**
     * Only with a non-empty path does it build the exporting progress dialog and post
     * BackupThreadStarter to the handler, so export work begins after this call returns. An empty
     * path shows a failure message and leaves the activity open with nothing running.
     */
    private void prepareExport() {
        vcardPath = ContactBackup.createBackupFile(this);
        if (!TextUtils.isEmpty(vcardPath)) {
            progressDialog = new TextProgressDialog(this, R.string.text_exporting_contact1, messageHandler);
            progressDialog.setLayoutVisibility(View.VISIBLE);
            progressDialog.setFromImageRes(R.drawable.icon_phone);
            progressDialog.setToImageRes(R.drawable.icon_cloud);
            progressDialog.setLeftVisibility(View.VISIBLE);
            progressDialog.setOnKeyListener(new SearchKeyListener(this));
            messageHandler.post(new BackupThreadStarter(this));
        } else {
            // 导出失败
            DialogUtils.showMessage(ServerBackupDoing.this, getString(R.string.text_fail_create_file, vcardPath), R.string.app_name);
        }
    }

    /**
     * State 10 is handled as success: the count and today's date are saved, the changed flag is
     * cleared and dialog 30 is shown. State 8 shows dialog 36, which offers retry. Any other state
     * goes through showErrorDialog. Every branch sends message 10.
     */
    @Override
    public void notifyState(int type, int state) {
        backupTask.release();
        if (state == 10) {
            CommonUtils.sendMessage(messageHandler, 10);
            settings.setString(ContactsKey.contacts_network_num, Integer.toString(contactCount));
            settings.setString(ContactsKey.contacts_backup_time, DateUtils.getTodayDate());
            // 设置状态为未改变
            settings.setBoolean(ContactsKey.contactChanged, false);
            // 直接提示一个对话框，存到网络中成功了
            dialogMessage = getString(R.string.text_backup_contact_to_network_succ_result, contactCount);
            showDialog(30);
        } else if (state == 8) {
            CommonUtils.sendMessage(messageHandler, 10);
            dialogMessage = getString(R.string.text_uploading_fail);
            showDialog(36);
        } else {
            showErrorDialog(getString(R.string.text_network_conn_failed));
        }
    }

    /**
     * Uses long arithmetic and a divisor of 1 when total is 0, so nothing overflows or divides by
     * zero: done 37 of 50 gives 3700 / 50 = 74%. The message carries the raw done count, not the
     * percentage.
     */
    @Override
    public void notifyProgress(int type, int done, int total) {
        int progress = (int) ((long) done * 100 / (total == 0 ? 1 : total));
        statusText = progress + "%";
        CommonUtils.sendMessageWithArg(messageHandler, 9, done);
    }

    /**
     * The code is stored before showErrorDialog, which reads it: 102 selects the sign-in-again
     * dialog, and anything else shows extra in dialog 27.
     */
    @Override
    public void notifyError(int type, int errorCode, String extra) {
        LogUtil.info("backup", "errorCode:" + errorCode);
        this.errorCode = errorCode;
        showErrorDialog(extra);
    }

    /**
     * Dispatches on msg.arg1, not msg.what. An unlisted code releases the processor, sends
     * messages 4 and 10 and shows dialog 20 with the code in its text.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.arg1) {
        // Starts ServerBackupPathTask on a new thread; cases 33 and 42 call uploadContacts
        // directly.
        case 30:
            contactCount = msg.arg2;
            uploadFileName = vcardPath + "_final";

            Thread pathTask = new Thread(new ServerBackupPathTask(this));
            pathTask.start();
            break;
        case 33:
            contactCount = msg.arg2;

            uploadFileName = vcardPath + "_final";
            try {
                uploadContacts();
            } catch (Exception e) {
                e.printStackTrace();
                showErrorDialog(getString(R.string.text_network_conn_failed));
            }
            break;
        case 27:
            showErrorDialog((String) msg.obj);
            break;
        case 34:
            showErrorDialog((String) msg.obj);
            break;
        // Queued by onKeyDown on back: releases the processor, closes this activity and its
        // dialogs, then shows a short toast with arg2 in its text, raised 100 pixels from the
        // bottom.
        case 38: {
            if (backupTask != null) {
                backupTask.release();
            }
            dismissAndFinish();
            String cancelText = getResources().getString(R.string.text_backup_cantact_cancel, msg.arg2);
            Toast toast = Toast.makeText(getApplicationContext(), cancelText, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 100);
            toast.show();
        }
            break;
        // Uploads without touching contactCount or uploadFileName, so it relies on an earlier 30
        // or 33 message.
        case 42:
            try {
                uploadContacts();
            } catch (Exception e) {
                e.printStackTrace();
                showErrorDialog(getString(R.string.text_network_conn_failed));
            }
            break;
        default:
            if (backupTask != null) {
                backupTask.release();
            }
            CommonUtils.sendMessage(messageHandler, 4);
            CommonUtils.sendMessage(messageHandler, 10);
            dialogMessage = getString(R.string.text_unprocess_message, msg.arg1);
            showDialog(20);
            break;
        }
    }

    @Override
    protected void onPostShow() {
        if (backupTask != null) {
            backupTask.release();
        }
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
        super.onPostShow();
    }

    /**
     * Expects progressDialog to exist already, from prepareExport or startUpload; it retitles it
     * for the upload phase, resets the text to 0%, and sends size with message 8.
     */
    @Override
    public void notifyStart(int type, int size) {
        progressDialog.getTitleView().setText(R.string.text_uploading_contact2);
        statusText = "0%";
        CommonUtils.sendMessageWithArg(messageHandler, 8, size);
    }

    /**
     * Releases the processor and sends message 10 before choosing a dialog; dialogMessage changes
     * only for dialog 27, since dialog 102 uses fixed strings.
     */
    private void showErrorDialog(String dialogMsg) {
        if (backupTask != null) {
            backupTask.release();
        }

        CommonUtils.sendMessage(messageHandler, 10);
        // 错误代码102时提示重新登录
        if (102 == errorCode) {
            showDialog(102);
        } else {
            dialogMessage = dialogMsg;
            showDialog(27);
        }
    }

    /**
     * Any RESULT_OK, whatever the request code, starts a fresh export; a cancel finishes the
     * activity and the tracked instance.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
        case RESULT_OK:
            prepareExport();
            break;
        case RESULT_CANCELED:
            dismissAndFinish();
            break;
        default:
            break;
        }
    }

    /**
     * Parameters, processor and preferences are created before prepareExport can run, because its
     * callbacks use them; ContactBackup.register is paired with unregister in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uploadParams = new ContentValues();
        backupTask = new ContactProcessor(getApplicationContext(), this);
        settings = PrefsRegistry.getInstance(ServerBackupDoing.this).contactPrefs;
        if (pendingBackup) {
            pendingBackup = false;
            dialogMessage = "";
            prepareExport();
        }
        backupActivity = ServerBackupDoing.this;
        ContactBackup.register(getApplicationContext());
    }

    /**
     * Returns null once destroyed. Each handled id builds an AlertDialog whose listeners are bound
     * to this activity: 30 success, 27 and 34 error text, 20 unhandled message, 102 sign in again,
     * 36 upload failure with retry. Ids 30, 27 and 36 also log event 1601, with 1 for id 30 and 2
     * otherwise. Other ids go to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (isDestroyed) {
            return null;
        }
        Dialog dialog;
        ServerBackupOkListener okListener = new ServerBackupOkListener(ServerBackupDoing.this);
        ServerBackupKeyListener keyListener = new ServerBackupKeyListener(ServerBackupDoing.this);
        ServerBackupRetryListener retryListener = new ServerBackupRetryListener(ServerBackupDoing.this);
        ServerBackupCancelListener cancelListener = new ServerBackupCancelListener(ServerBackupDoing.this);
        SignInRelaunchListener reloginListener = new SignInRelaunchListener(ServerBackupDoing.this);
        AlertDialog.Builder builder = DialogUtils.createDialogBuilder(this);
        switch (id) {
        case 30:
            NqLogger.logInt("1601", 1);
            EventTracker.logEvent(getApplicationContext(), "1601", "1");
            builder.setTitle(R.string.text_backup_success_tip);
            builder.setMessage(dialogMessage);
            builder.setPositiveButton(R.string.label_ok, cancelListener);
            builder.setOnKeyListener(keyListener);
            dialog = builder.create();
            break;
        case 27:
            NqLogger.logInt("1601", 2);
            EventTracker.logEvent(getApplicationContext(), "1601", "2");
            builder.setMessage(dialogMessage);
            builder.setPositiveButton(R.string.label_ok, okListener);
            builder.setOnKeyListener(keyListener);
            dialog = builder.create();
            break;
        case 20:
            builder.setMessage(dialogMessage);
            builder.setPositiveButton(R.string.label_ok, okListener);
            builder.setOnKeyListener(keyListener);
            dialog = builder.create();
            break;
        case 102:
            builder.setTitle(R.string.relogin);
            builder.setMessage(R.string.relogin_msg);
            builder.setPositiveButton(R.string.label_ok, reloginListener);
            builder.setNegativeButton(R.string.label_cancel, okListener);
            builder.setOnKeyListener(keyListener);
            dialog = builder.create();
            break;
        case 34:
            builder.setMessage(dialogMessage);
            builder.setPositiveButton(R.string.label_ok, okListener);
            builder.setOnKeyListener(keyListener);
            dialog = builder.create();
            break;
        case 36:
            NqLogger.logInt("1601", 2);
            EventTracker.logEvent(getApplicationContext(), "1601", "2");
            builder.setMessage(dialogMessage);
            builder.setPositiveButton(R.string.label_ok, retryListener);
            builder.setNegativeButton(R.string.label_cancel, okListener);
            builder.setOnKeyListener(keyListener);
            dialog = builder.create();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Replaces progressDialog with an uploading dialog and sends message 6. It then queues arg1 33
     * with the current contactCount, the code handleMessage answers by calling uploadContacts.
     */
    final void startUpload() {
        progressDialog = new TextProgressDialog(this, R.string.text_uploading_contact2, messageHandler);

        progressDialog.setLayoutVisibility(View.VISIBLE);
        progressDialog.setFromImageRes(R.drawable.icon_phone);
        progressDialog.setToImageRes(R.drawable.icon_cloud);

        progressDialog.setLeftVisibility(View.VISIBLE);
        CommonUtils.sendMessage(messageHandler, 6);
        Message msg = new Message();
        msg.what = 12;
        msg.arg1 = 33;
        msg.arg2 = contactCount;
        messageHandler.sendMessage(msg);
    }

    /**
     * Clears the static handle only when it still points at this instance, so a newer instance's
     * handle survives.
     */
    @Override
    protected void onDestroy() {
        if (backupActivity == this) {
            backupActivity = null;
        }
        ContactBackup.unregister(getApplicationContext());
        super.onDestroy();
    }

    /**
     * Finishes this activity and the instance backupActivity points to, clears the handle, then
     * dismisses the progress and loading dialogs; finishAndClear does the same without the
     * dialogs.
     */
    final void dismissAndFinish() {
        finish();
        if (backupActivity != null) {
            backupActivity.finish();
            backupActivity = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    final void finishAndClear() {
        finish();
        if (backupActivity != null) {
            backupActivity.finish();
            backupActivity = null;
        }
    }

    /**
     * On back, marks the activity as not resumed, stops the processor and the export task, and
     * queues arg1 38 so handleMessage closes the screen and shows the cancel toast; the event
     * still goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isResumed = false;
            if (backupTask != null) {
                backupTask.release();
            }
            if (pendingTask != null) {
                pendingTask.cancel();
                pendingTask = null;
            }
            Message msg = new Message();
            msg.what = 12;
            msg.arg1 = 38;
            messageHandler.sendMessage(msg);
        }
        return super.onKeyDown(keyCode, event);
    }
}
