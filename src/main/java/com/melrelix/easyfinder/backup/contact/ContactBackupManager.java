/*
 * Runs one background contact backup at a time and reports how it ended. startBackupMode records
 * the mode and sets running, and startBackup checks for a vCard path and at least one contact,
 * then locks contacts and posts a WorkerStarter. Messages with arg1 30 and then 42 launch a
 * PathLookupTask thread and the upload request with code 901. The ContactProcessor callbacks
 * record success in the contact prefs. finishBackup releases the request, unlocks contacts, hands
 * a mode-shaped ContentValues result to the listener and clears the shared counters and the
 * running flag so the next run can start.
 */
package com.melrelix.easyfinder.backup.contact;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melrelix.android.AccountHelper;
import com.melrelix.android.DateUtils;
import com.melrelix.android.NotificationHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.backup.contact.protocol.ContactProcessor;
import com.melrelix.easyfinder.backup.contact.protocol.ContactTransferListener;
import com.melrelix.easyfinder.backup.contact.util.ContactBackup;
import com.melrelix.easyfinder.callback.ValuesConsumer;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.core.AccountKey;
import com.melrelix.easyfinder.core.ContactsKey;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.log.LogStore;

import java.util.HashMap;
import java.util.Map;

public class ContactBackupManager implements ContactTransferListener {
	
	/**
	 * Set by startBackup from the vCard path; message 30 derives uploadFileName from it by
	 * appending "_final".
	 */
	String basePath = "";
	String uploadFileName = "";
	Context context = null;
	private ContentValues requestParams = null;
	private ContactProcessor requestClient = null;
	private ValuesConsumer resultListener = null;
	/**
	 * Chosen in startBackupMode: finishBackup reports remote results for 2, smart ones for 1 and
	 * an SMS reply for 3, and notifyState shows a notification only for 0.
	 */
	private int backupMode = 0;
	/**
	 * Sent as "id" in modes 1 and 2, after which finishBackup resets it to -1.
	 */
	private int backupId = -1;
	/**
	 * 是否在备份之后删除本地联系人
	 */
	private boolean deleteAfterBackup = false;
	
	//contacts count of the current backup
	private int backedUpCount = 0;
	//contacts count of a completed backup
	private int savedCount = 0;
	
	/**
	 * Set on a finished transfer (state 10) and cleared again by finishBackup.
	 */
	boolean backupSucceeded = false;
	
	//a work in progress, no need to start anew
	private boolean running = false;
	
	Handler handler = new MessageHandler(this);
	
	/**
	 * Ends a run either way: drops the request objects, unlocks the contacts locked in
	 * startBackup, reports to the listener according to backupMode, then clears the counters and
	 * running. Mode 0 reports nothing to the listener.
	 */
	void finishBackup(boolean succ) {
		if (requestParams != null) {
			requestParams.clear();
			requestParams = null;
		}

		if (requestClient != null) {
			requestClient.release();
			requestClient = null;
		}
		LogUtil.info("EasyFinderLog", "backup finish=" + succ);
		ContactBackup.unlockContacts(context);
		if(resultListener != null){
			ContentValues result = new ContentValues();
			if(backupMode == 2){
				result.put("Cause", "remote");
				result.put("Command", 84);
				result.put("Cmd", "backup");
				result.put("id", backupId);
				result.put("time", System.currentTimeMillis());
				result.put("ContactCount", savedCount);
				resultListener.accept(result);
				// Reset after each report so a later run doesn't send a stale id.
				setBackupId(-1);
			}else if (backupMode == 1) {
				result.put("Cause", "smart");
				result.put("Command", 84);
				result.put("Cmd", "backup");
				result.put("id", backupId);
				result.put("time", System.currentTimeMillis());
				result.put("ContactCount", savedCount);
				if (deleteAfterBackup) {
					result.put("DeleteAfterBackup", true);
				} else {
					result.put("DeleteAfterBackup", false);
				}
				resultListener.accept(result);
				setBackupId(-1);
				// savedCount is only set on a finished transfer, so failed or empty runs write no
				// backup log.
				if (savedCount > 0) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("BackupTime", System.currentTimeMillis() + "");
					map.put("ContactsCount", savedCount + "");
					LogStore.saveLog(context, "Backup", map);
				}
			} else if(backupMode == 3){
				// Example: with no contacts, startBackup calls finishBackup(true) while
				// backedUpCount is 0, so the reply says there are no contacts; a finished upload
				// of 12 contacts replies with 12.
				if (succ) {
					if(backedUpCount == 0){
						result.put("SmsOperation", context.getString(R.string.text_antilost_reply_title) + "\n"
							+ context.getString(R.string.text_antilost_none_contacts_reply));
					}else{
						result.put("SmsOperation", context.getString(R.string.text_antilost_reply_title) + "\n"
								+ context.getString(R.string.text_antilost_reply_backup, savedCount));
					}
				} else {
					result.put("SmsOperation", context.getString(R.string.text_antilost_reply_title) + "\n"
							+ context.getString(R.string.text_backup_contact_fail));
				}
				resultListener.accept(result);
			}
		}
		// Reset even after a failure, so the next startBackupMode call is accepted and starts from
		// zero.
		backupSucceeded = false;
		backedUpCount = 0;
		savedCount = 0;
		deleteAfterBackup = false;
		running = false;
	}

	public ContactBackupManager(Context c, ValuesConsumer listener){
		// Keeps the application context, not c, so the manager never holds on to a shorter-lived
		// context such as an Activity.
		context = c.getApplicationContext();
		resultListener = listener;
	}

	/**
	 * Builds the upload parameters and starts transfer 901; the request objects are created lazily
	 * and reused until finishBackup drops them. Any exception goes back to handleMessage, which
	 * ends the run as failed.
	 */
	private void sendUploadRequest() throws Exception {
		if (requestParams == null) {
			requestParams = new ContentValues();
		}
		if (requestClient == null) {
			requestClient = new ContactProcessor(context, ContactBackupManager.this);
		}
		
		requestParams.clear();
		PrefStore accountSettings = PrefsRegistry.getInstance2(context).accountPrefs;
		// 请求的公共参数
		requestParams.put("IMEI", CommonUtils.getImei(context));
		requestParams.put("IMSI", CommonUtils.getSubscriberId(context));
		requestParams.put("ContentType", "AV_VCARD");
		requestParams.put("Username", accountSettings.getString(AccountKey.USERNAME));
		requestParams.put("Password", accountSettings.getString(AccountKey.PASSWORD));
		// 不是主动发起的备份
		requestParams.put("IsAutoBackup", true);
		// 上传VCF文件路径
		requestParams.put("UploadFileName", uploadFileName);
		requestParams.put("UID", AccountHelper.getUid(context));
		requestClient.begin(901, requestParams);
	}
	
	public void startBackup() {
		backedUpCount = 0;
		savedCount = 0;
		basePath = ContactBackup.getVcfPath(context);
		// A missing path or a count of zero or less ends the run at once as a success, without
		// locking contacts.
		if (TextUtils.isEmpty(basePath) || ContactBackup.getContactCount(context) <= 0) {
			// 没有联系人
			finishBackup(true);
		} else {
			LogUtil.info("EasyFinderLog", "start backup=" + backupMode);
			// 进入到后台备份
			handler.post(new WorkerStarter(this));
			ContactBackup.lockContacts(context);
		}
	}

	/**
	 * A call while a run is in progress is ignored, and its mode is not applied.
	 */
	public void startBackupMode(int backupMode) {
		if (!running) {
			this.backupMode = backupMode;
			running = true;
			startBackup();
		}
	}

	@Override
	public void notifyStart(int type, int entryCount) {

	}

	@Override
	public void notifyProgress(int type, int c, int t) {
		// do nothing.
	}

	@Override
	public void notifyError(int type, int errorCode, String error) {
		// The error code and text are ignored; only ResetRunnable is posted.
		handler.post(new ResetRunnable(this));
	}
	
	@Override
	public void notifyState(int type, int state) {
		// The client is released for every state; only state 10 counts as a finished upload.
		requestClient.release();
		if (10 == state) {
			// Copied here so finishBackup reports the count only for a run that completed.
			savedCount = backedUpCount;
			PrefStore settings = PrefsRegistry.getInstance2(context).contactPrefs;
			// 更新联系人设置
			settings.setString(ContactsKey.contacts_network_num, Integer.toString(backedUpCount));
			settings.setString(ContactsKey.contacts_backup_time, DateUtils.getTodayDate());
			settings.setBoolean(ContactsKey.contactChanged, false);
			
			if (backupMode == 0) {
				Context appContext = context.getApplicationContext();
				Intent intent = new Intent();
				intent.setClass(appContext, FindMyContactsActivity.class);
				NotificationHelper.showIntentNotification(appContext, intent, appContext.getString(R.string.app_name), appContext.getString(
						R.string.text_auto_backup_result, backedUpCount), R.drawable.icon_notification_normal,
						2);
			}
			backupSucceeded = true;
		}
		
		handler.post(new RefreshRunnable(this));
	}

	protected void handleMessage(Message m) {
		// Only 30 and 42 move the backup forward; every other code ends it as failed.
		switch (m.arg1) {
		case 30:
			backedUpCount = m.arg2;
			uploadFileName = basePath + "_final";
			// The path lookup runs on its own thread so the handler isn't blocked.
			Thread fileLoaderThread = new Thread(new PathLookupTask(this));
			fileLoaderThread.start();
			break;

		case 42:
			try {
				sendUploadRequest();
			} catch (Exception e) {
				finishBackup(false);
			}
			break;

		// a failed, cancelled or broken export (21, 25, 34) or a failed compression (27)
		default:
			finishBackup(false);
			break;
		}
	}

	public void setBackupId(int backupId) {
		this.backupId = backupId;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Only reported in mode 1, and finishBackup clears it, so it must be set again before each
	 * run.
	 */
	public void enableDeleteAfterBackup() {
		this.deleteAfterBackup = true;
	}
}
