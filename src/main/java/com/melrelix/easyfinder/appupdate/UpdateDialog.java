/*
 * Runs one update check through UpdateProcessor behind a progress dialog and answers its callbacks
 * with an update prompt, an up-to-date notice or a failure toast. applyUpdateSettings copies the
 * answer fields it finds in requestParams, the same ContentValues sent to startCheck, into
 * PrefStore. These include the update type, where 2 marks a forced update. Under type 2, leaving
 * through finishUpdateCheck or showErrorAndFinish exits the app instead of only closing this
 * screen. Accepting the update passes the 'src' URL to UpdateDownloaderActivity, and onCreate
 * skips the check when that activity already holds a downloader.
 */
package com.melrelix.easyfinder.appupdate;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.melrelix.android.AccountHelper;
import com.melrelix.android.DateUtils;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.appupdate.protocol.UpdateCallback;
import com.melrelix.easyfinder.appupdate.protocol.UpdateProcessor;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.common.DialogUtils;
import com.melrelix.easyfinder.common.HandlerProgressDialog;
import com.melrelix.easyfinder.common.ProgDlgActivity;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.UserInfoKey;

import java.util.Calendar;
import java.util.Vector;

public class UpdateDialog extends ProgDlgActivity implements UpdateCallback
{
    UpdateProcessor updateProcessor = null;

    /**
     * Total size from onTotalLength, used as the divisor in onProgress.
     */
    private int m_dataLength = 0;
    /**
     * Set once an answer was handled or the download screen was opened; onPreShow uses it to tell
     * whether the check ended without an answer.
     */
    private boolean updateHandled = false;
    private boolean backPressed = false;
    private boolean isForceUpdate = false;
    /**
     * Taken from the 'UpdateSoftware' intent extra. When true, the update is downloaded without
     * asking, and the loading message is not sent at start.
     */
    private boolean isSoftwareUpdate = false;
    /**
     * Carries the request fields to startCheck and is read back for the answer keys.
     */
    ContentValues requestParams;
    PrefStore settings;

    private final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            startDownloadActivity();
        }
    };

    private final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finishUpdateCheck();
        }
    };

    /**
     * Declining a forced update closes the whole app rather than this screen.
     */
    final DialogInterface.OnClickListener forceCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            CommonUtils.exitApp(UpdateDialog.this);
        }
    };

    DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            LogUtil.info("SoftwareUpdate", "dismissListener");
            finishUpdateCheck();
        }
    };

    /**
     * The back key ends the check the same way finishUpdateCheck does, exiting the app when the
     * update is forced. The key is consumed, so the dialog's own cancel does not run.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                finishUpdateCheck();
                return true;
            }
            return false;
        }
    };

    /**
     * Sends the same handler message as onPrompt and onMessages before the toast. A stored update
     * type of 2 exits the app; any other type just finishes.
     */
    private void showErrorAndFinish(CharSequence text) {
        try{
            CommonUtils.sendMessage(messageHandler, 4);
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
            if(settings.getIntOr(UserInfoKey.softwareupdatetype, 0) == 2){
                CommonUtils.exitApp(UpdateDialog.this);
            }else {
                finish();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Saves the answer settings first, so the forced-update check below sees the type this answer
     * just stored.
     */
    final void finishUpdateCheck() {
        if(updateProcessor != null) {
            updateProcessor.clear();
        }
        applyUpdateSettings();

        if(settings.getIntOr(UserInfoKey.softwareupdatetype, 0) == 2)
        {
            CommonUtils.exitApp(UpdateDialog.this);
        }else{
            finish();
        }

    }

    /**
     * Unlike finishUpdateCheck, this saves nothing and never exits the app.
     */
    private void cancelUpdateCheck() {
        if(updateProcessor != null)
        {
            updateProcessor.clear();
        }

        finish();
    }

    /**
     * The download screen starts before this one finishes, and the processor reference is dropped,
     * so later callbacks here find no processor to clear.
     */
    final void startDownloadActivity() {
        try {
            updateHandled = true;
            Intent intent = new Intent(this, UpdateDownloaderActivity.class);
            intent.putExtra("url", requestParams.getAsString("src"));
            startActivity(intent);
            updateProcessor = null;
            if(loadingDialog!=null)
            {
                loadingDialog.dismiss();
                loadingDialog=null;
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.info("SoftwareUpdate",e.getMessage());

            updateProcessor.clear();
            showErrorAndFinish(getString(R.string.text_network_conn_failed));
        }
    }

    /**
     * Each key is read only when present, and errors are caught per key, so a bad value leaves
     * that setting unchanged while the others still apply. 'necessary' maps 11 to type 2, 12 and
     * 13 to type 1, and any other number to 0. A non-numeric value makes getAsInteger return null,
     * and unboxing that null in the switch throws, which is caught.
     */
    private void applyUpdateSettings() {
        if(requestParams.containsKey("necessary")) {
            try {
                switch (requestParams.getAsInteger("necessary")){
                    case 11:
                        settings.setInt(UserInfoKey.softwareupdatetype, 2);
                        break;
                    case 13:
                    case 12:
                        settings.setInt(UserInfoKey.softwareupdatetype,1);
                        break;
                    default:
                        settings.setInt(UserInfoKey.softwareupdatetype, 0);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        if(requestParams.containsKey("length")) {
            try {
                settings.setInt(UserInfoKey.appsize, requestParams.getAsInteger("length"));
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        if(requestParams.containsKey("display")) {
            try {
                // Any number other than 2 is stored as display type 1.
                if(requestParams.getAsInteger("display") == 2) {
                    settings.setInt(UserInfoKey.softwaredisplaytype, 2);
                } else {
                    settings.setInt(UserInfoKey.softwaredisplaytype, 1);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        // The scheduler stores the time of the next check, and the daily check time follows it.
        if (requestParams.containsKey("NextConnectTime")) {
            try {
                UpdateScheduler.saveNextConnectTime(this, requestParams);
                // The stored time is read back from the scheduler and formatted here, instead of
                // being parsed from the answer.
                Calendar nextCheckTime = Calendar.getInstance();
                nextCheckTime.setTimeInMillis(UpdateScheduler.getNextConnectTime(this));
                settings.setString(UserInfoKey.next_softupdate_dialycheck_time, DateUtils.formatDateTimeCompact(nextCheckTime));
                settings.setString(UserInfoKey.last_softupdate_dialycheck_time, DateUtils.getCurrentDateTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a server time, the next daily check is exactly one day from now, e.g. 10:00
            // today gives 10:00 tomorrow.
            Calendar nextCheckTime = Calendar.getInstance();
            nextCheckTime.add(Calendar.DAY_OF_YEAR, 1);
            settings.setString(UserInfoKey.next_softupdate_dialycheck_time, DateUtils.formatDateTimeCompact(nextCheckTime));
            settings.setString(UserInfoKey.last_softupdate_dialycheck_time,DateUtils.getCurrentDateTime());
        }

    }

    /**
     * When no answer has been handled yet, this marks the screen as not resumed so late callbacks
     * show no dialog, and it clears the processor. After the base step, it ends the check the same
     * way finishUpdateCheck does.
     */
    @Override
    protected void onPreShow(){
        if(!updateHandled)
        {
            isResumed = false;
            if(updateProcessor != null) {
                updateProcessor.clear();
            }
        }

        super.onPreShow();
        if(!updateHandled) {
            finishUpdateCheck();
        }
    }

    /*
    共同事件处理
     */
    @Override
    public void onStatus(int errorCode) {
        // Code 10 is ignored here, 18 closes quietly, and any other code shows the
        // connection-failed toast.
        if (errorCode != 10) {
            if (errorCode == 18) {
                finish();
            } else {
                showErrorAndFinish(getString(R.string.text_network_conn_failed));
            }
        }
    }

    @Override
    public void onPrompt(String prompt) {
        // Settings are applied first, so the forced flag follows the type this answer carries.
        applyUpdateSettings();
        if(settings.getIntOr(UserInfoKey.softwareupdatetype, 0) == 2) {
            isForceUpdate = true;
        } else {
            isForceUpdate = false;
        }

        CommonUtils.sendMessage(messageHandler, 4);
        updateHandled = true;
        // When the screen is not resumed, the answer is stored and marked handled, but no dialog
        // appears.
        if(isResumed)
        {
            // A missing or non-numeric "length" shows as a size of 0.
            Long length = requestParams.getAsLong("length");
            String verSize = CommonUtils.formatSize(length == null ? 0 : length);
            if(isSoftwareUpdate){
                startDownloadActivity();
            }else{
                try {
                    AlertDialog.Builder builder = DialogUtils.createDialogBuilder(this);
                    builder.setTitle(R.string.app_name);
                    if(isForceUpdate) {
                        if(!TextUtils.isEmpty(prompt)) // 用提示信息来代替这里的信息
                        {
                            builder.setMessage(prompt);
                            // A server prompt replaces the built-in text and is saved under
                            // softForceUpdateMassage, for forced and normal updates alike.
                            settings.setString(UserInfoKey.softForceUpdateMassage, prompt);
                        } else {
                            builder.setMessage(getString(R.string.update_force,verSize));
                        }
                        // Both ways out of a forced prompt, Cancel and the back key, end in
                        // exitApp, because finishUpdateCheck exits while type 2 is stored.
                        builder.setNegativeButton(R.string.label_cancel, forceCancelListener);
                        builder.setOnKeyListener(keyListener);
                    } else {
                        if(!TextUtils.isEmpty(prompt)) {
                            builder.setMessage(prompt);
                            settings.setString(UserInfoKey.softForceUpdateMassage, prompt);
                        } else {
                            builder.setMessage(getString(R.string.update_new_version, verSize));
                        }
                        // A normal prompt lets the user postpone through
                        // UpdateDialogLaterListener, and dismissing it ends the check normally.
                        builder.setNegativeButton(R.string.label_cancel, new UpdateDialogLaterListener(this));
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                finishUpdateCheck();
                            }
                        });
                    }
                    // OK goes through UpdateDialogOpenListener in both the forced and the normal
                    // case.
                    builder.setPositiveButton(R.string.label_ok, new UpdateDialogOpenListener(this));
                    builder.show();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
    当前已经是最新版本
     */
    @Override
    public void onMessages(Vector messages) {
        // applyUpdateSettings runs before the reset to type 0 below, so on a resumed screen the
        // reset overrides any 'necessary' value.
        applyUpdateSettings();

        CommonUtils.sendMessage(messageHandler, 4);
        updateHandled = true;
        if(isResumed)
        {
            settings.setInt(UserInfoKey.softwareupdatetype, 0);
            try {
                AlertDialog.Builder builder = DialogUtils.createDialogBuilder(this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.app_version_is_uptodate);
                builder.setPositiveButton(R.string.label_ok, cancelListener);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Dismissing the notice finishes without saving again; OK goes through
                        // finishUpdateCheck instead.
                        finish();
                    }
                });
                builder.show();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unless backPressed is set, this marks the screen as not resumed and clears the processor.
     * After the base step, it closes through cancelUpdateCheck without saving settings.
     */
    @Override
    protected void onPostShow(){
        if(!backPressed)
        {
            isResumed = false;
            if(updateProcessor != null) {
                updateProcessor.clear();
            }
        }
        
        super.onPostShow();
        if(!backPressed) {
            cancelUpdateCheck();
        }
    }

    @Override
    public void onTotalLength(int length) {
        // Resets the shown progress to 0% of the new total before passing the total to the
        // handler.
        m_dataLength = length;
        pendingMessage = "0%";
        statusText = CommonUtils.formatSize(0) + "/" + CommonUtils.formatSize(m_dataLength);

        CommonUtils.sendMessageWithArg(messageHandler, 8, m_dataLength);
    }

    @Override
    public void onProgress(int nProgress) {
        // A zero total becomes 1 to avoid dividing by zero. The product is computed as a long,
        // e.g. 500 of 2000 bytes gives '25%', while for 30 000 000 bytes an int product would
        // overflow.
        if(m_dataLength == 0) {
            m_dataLength = 1;
        }

        pendingMessage =  (int)(100L * nProgress / m_dataLength)+"%";
        statusText = CommonUtils.formatSize(nProgress) + "/" + CommonUtils.formatSize(m_dataLength);

        CommonUtils.sendMessageWithArg(messageHandler, 9, nProgress);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A downloader still held by UpdateDownloaderActivity sends the user straight to that
        // screen instead of starting a new check.
        if (UpdateDownloaderActivity.downloader != null)
        {
            final Intent intent = new Intent(this, UpdateDownloaderActivity.class);
            startActivity(intent);
            finish();
        }
        else
        {
            // These must be ready before startCheck, because the callbacks read settings and the
            // processor.
            settings = PrefsRegistry.getInstance2(this).prefs;
            updateProcessor = new UpdateProcessor(getApplicationContext(), this);

            updateHandled = false;
            backPressed = false;

            pendingTitle = (String) getText(R.string.getting_app_version_info);
            loadingDialog = HandlerProgressDialog.create(this, pendingTitle, messageHandler);

            {
                requestParams = new ContentValues();
                // Device and account identifiers are sent with the request, and UpdateType is
                // always '1' from this screen.
                requestParams.put("IMEI", CommonUtils.getImei(this));
                requestParams.put("IMSI", CommonUtils.getSubscriberId(this));
                requestParams.put("UID", AccountHelper.getUid(this));
                requestParams.put("UpdateType", "1");
                Intent intent = getIntent();
                isSoftwareUpdate = intent.getBooleanExtra("UpdateSoftware", false);
                if(!isSoftwareUpdate) {
                    CommonUtils.sendMessage(messageHandler, 1);
                }
            }

            try {
                // The first argument is false for this screen. If the check fails to start, the
                // processor is cleared and the connection error is shown.
                updateProcessor.startCheck(false, requestParams);
            } catch(Exception e) {
                e.printStackTrace();

                updateProcessor.clear();
                showErrorAndFinish(getString(R.string.text_network_conn_failed));
            }
        }
    }
}
