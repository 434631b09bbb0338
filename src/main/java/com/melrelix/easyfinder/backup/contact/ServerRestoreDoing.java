/*
 * Downloads the user's backed-up contacts and restores them, driving progress and result dialogs.
 * onCreate builds the request objects, starts the download at once when the static restorePending
 * flag is set, and locks contacts until onDestroy; otherwise a RESULT_OK from onActivityResult
 * starts it. Transfer 902 writes the file to vcfPath, notifyState hands it to a ContactFileLoader
 * thread, and its message 43 starts the import through RestoreThreadStarter. Outcomes arrive in
 * handleMessage by arg1, which stores text in the static dialogMessage and shows the dialog of the
 * same id for onCreateDialog to build.
 */
package com.melrelix.easyfinder.backup.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.melrelix.android.AccountHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.backup.contact.protocol.ContactProcessor;
import com.melrelix.easyfinder.backup.contact.protocol.ContactTransferListener;
import com.melrelix.easyfinder.backup.contact.util.ContactBackup;
import com.melrelix.easyfinder.backup.contact.vcard.VcardUris;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.common.DialogUtils;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.common.ProgDlgActivity;
import com.melrelix.easyfinder.common.TextProgressDialog;
import com.melrelix.easyfinder.core.AccountKey;
import com.melrelix.easyfinder.core.NqLogger;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;


/**
 * 开始下载备份的联系人
 */

public class ServerRestoreDoing extends ProgDlgActivity implements ContactTransferListener {
	/**
	 * Stored by notifyError before showError reads it; 102 selects the relogin dialog. Other
	 * failure paths leave the last value in place.
	 */
	private int errorCode;
	private ContentValues requestParams = null;
	private ContactProcessor requestClient = null;
	/**
	 * First the download target, then, once the download finishes, that path plus "_final", where
	 * the decrypted file is written.
	 */
	String vcfPath;
	/**
	 * Consumed once by onCreate, which clears it and starts the download right away.
	 */
	public static boolean restorePending = false;
	/**
	 * Static text set just before each showDialog call and read by onCreateDialog when it builds
	 * the dialog.
	 */
	private static String dialogMessage = "";
	ContactImporter pendingTask = null;
	/**
	 * False from requestDownload until a result message (27, 30 or 35) arrives; while false,
	 * onPostShow cancels the transfer and any pending import.
	 */
	private boolean restoreDone;

	/**
	 * Example: notifyError with code 102 shows the relogin dialog; any other code shows dialog 27
	 * with the given text.
	 */
	private void showError(String error) {
		if (requestClient != null) {
			requestClient.release();
		}

		CommonUtils.sendMessage(messageHandler, 10);
		if (102 == errorCode) {
			this.showDialog(102);
		} else {
			dialogMessage = error;
			this.showDialog(27);
		}
	}

	/**
	 * The progress dialog must exist before requestDownload, because notifyStart and notifyState
	 * write to its title view. A failure to build or send the request shows the network error.
	 */
	final void startDownload() {
		progressDialog = new TextProgressDialog(this, R.string.text_downloading_contact1, messageHandler);
		progressDialog.setLeftVisibility(View.VISIBLE);
		progressDialog.setLayoutVisibility(View.VISIBLE);
		progressDialog.setFromImageRes(R.drawable.icon_cloud);
		progressDialog.setToImageRes(R.drawable.icon_phone);

		CommonUtils.sendMessage(messageHandler, 6);
		try {
			requestDownload();
		} catch (Exception e) {
			e.printStackTrace();
			showError(getString(R.string.text_network_conn_failed));
		}
	}

	private void requestDownload() throws Exception {
		PrefStore settings = PrefsRegistry.getInstance2(this).accountPrefs;
		restoreDone = false;
		// requestParams is created in onCreate, which must run first.
		requestParams.clear();
		requestParams.put("IMEI", CommonUtils.getImei(this));
		requestParams.put("IMSI", CommonUtils.getSubscriberId(this));
		requestParams.put("ContentType", "AV_VCARD");
		requestParams.put("Username", settings.getString(AccountKey.USERNAME));
		requestParams.put("Password", settings.getString(AccountKey.PASSWORD));
		requestParams.put("UID", AccountHelper.getUid(this));
		requestParams.put("IsAutoBackup", false);
		// Canonical path of a file in the app's private files directory, used as the download
		// target.
		vcfPath = getFileStreamPath("acmesoft_network_down.vcf").getCanonicalPath();
		requestParams.put("DownloadFileName", vcfPath);
		requestClient.begin(902, requestParams);
	}

	final void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		finish();
	}

	/**
	 * Finishes first, then opens the contacts list; if no activity can show it, the exception text
	 * appears as a toast instead.
	 */
	final void openContacts() {
		finish();
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, VcardUris.CONTACTS_URI));
		} catch (ActivityNotFoundException e) {
			Toast toast = Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
			toast.show();
		}
	}

	final void closeActivity() {
		finish();
	}

	@Override
	public void notifyState(int type, int state) {
		requestClient.release();

		// State 10 is a finished download; 8 gets the retry dialog 36 and any other state the
		// network error.
		if (10 == state) {
			progressDialog.getTitleView().setText(R.string.text_importing_contact2);
			// vcf解密
			String orgPath = vcfPath;
			// Switched before the thread starts because ContactFileLoader reads vcfPath as its
			// output path, while orgPath stays the input.
			vcfPath = vcfPath + "_final";
			Thread fileDecryptThread = new Thread(new ContactFileLoader(this, orgPath));
			fileDecryptThread.start();
		} else {
			if (8 == state) {
				CommonUtils.sendMessage(messageHandler, 10);
				dialogMessage = getString(R.string.text_downloading_fail);
				this.showDialog(36);
			} else {
				showError(getString(R.string.text_network_conn_failed));
			}
		}
	}

	@Override
	protected void onPostShow() {
		// Only an unfinished restore is cut short here; after a result message the work is left as
		// is.
		if (false == restoreDone) {
			if (requestClient != null) {
				requestClient.release();
			}

			if (pendingTask != null) {
				pendingTask.cancel();
				pendingTask = null;
			}
		}
		super.onPostShow();
	}

	@Override
	public void notifyProgress(int type, int current, int total) {
		// A zero total is treated as 1 to avoid division by zero. The 100L keeps current * 100 in
		// long range; for example current=3, total=8 gives 37%. The handler gets the raw count
		// current, not the percentage.
		total = total == 0 ? 1 : total;
		int percent = (int) ((current * 100L) / total);
		statusText = percent + "%";
		CommonUtils.sendMessageWithArg(messageHandler, 9, current);
	}

	@Override
	public void notifyError(int type, int errorCode, String error) {
		// Stored first because showError reads it to choose the dialog.
		this.errorCode = errorCode;
		showError(error);
	}

	@Override
	public void notifyStart(int type, int entryCount) {
		progressDialog.getTitleView().setText(R.string.text_downloading_contact1);
		statusText = "0%";
		// entryCount goes along as the message argument; the percentage text starts at 0%.
		CommonUtils.sendMessageWithArg(messageHandler, 8, entryCount);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Activity.RESULT_CANCELED:
			dismissProgress();
			break;
		case Activity.RESULT_OK:
			startDownload();
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleMessage(Message m) {
		// arg1 carries the outcome code; any code not listed shows dialog 20 naming it.
		switch (m.arg1) {
		case 25:
			dismissProgress();
			String resultText = getString(R.string.text_restore_cantact_cancel, m.arg2);
			Toast toast = Toast.makeText(getApplicationContext(), resultText, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
			toast.show();
			break;

		case 27:
			restoreDone = true;
			CommonUtils.sendMessage(messageHandler, 10);
			// Error text from ContactFileLoader, carried in obj.
			dialogMessage = (String) m.obj;
			this.showDialog(27);
			break;

		case 30:
			restoreDone = true;
			CommonUtils.sendMessage(messageHandler, 10);
			// 成功现实导入结果
			final int importContactCount = ContactBackup.getContactCount(this);
			if (!ContactBackup.isIntentAvailable(new Intent(Intent.ACTION_VIEW, VcardUris.CONTACTS_URI), getPackageManager())) {
				dialogMessage = getString(R.string.text_resotre_network_contact_succ_result_noview, m.arg2, importContactCount);
			} else {
				dialogMessage = getString(R.string.text_resotre_network_contact_succ_result, m.arg2, importContactCount);
			}
			this.showDialog(30);
			break;

		case 35:
			restoreDone = true;
			CommonUtils.sendMessage(messageHandler, 10);
			dialogMessage = (String) m.obj;
			this.showDialog(35);
			break;

		case 38:
			if (requestClient != null) {
				requestClient.release();
			}
			dismissProgress();
			break;
		case 43:
			// Message 43 means the decrypted file is ready: statistics run on the UI thread and
			// the import is posted to the handler.
			runOnUiThread(new RestoreStatisticsRunnable(this));
			messageHandler.post(new RestoreThreadStarter(this));
			break;
		default:
			dialogMessage = getString(R.string.text_unprocess_message, m.arg1);
			this.showDialog(20);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both must exist before startDownload below, which uses them.
		requestParams = new ContentValues();
		requestClient = new ContactProcessor(getApplicationContext(), this);
		if (restorePending) {
			restorePending = false;
			dialogMessage = "";
			startDownload();
		}
		// Paired with the unlock in onDestroy.
		ContactBackup.lockContacts(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		ContactBackup.unlockContacts(getApplicationContext());
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (isDestroyed) {
			return null;
		}

		DialogInterface.OnClickListener cancelListener = new RestoreCancelClickListener(this);
		DialogInterface.OnKeyListener keyListener = new RestoreBackKeyListener(this);
		DialogInterface.OnClickListener okListener = new RestoreOkClickListener(this);
		DialogInterface.OnClickListener retryListener = new RestoreRetryClickListener(this);
		DialogInterface.OnClickListener closeListener = new RestoreCloseClickListener(this);
		DialogInterface.OnClickListener reloginListener = new RestoreReloginClickListener(this);
		AlertDialog.Builder b = DialogUtils.createDialogBuilder(this);
		// Dialog ids match the message codes; 36 and 27 log failure (2) and 30 logs success (1)
		// under event 1602 before building.
		switch (id) {

		case 36:
			NqLogger.logInt("1602", 2);
			EventTracker.logEvent(getApplicationContext(), "1602", "2");
			b.setMessage(dialogMessage);
			b.setPositiveButton(R.string.label_ok, retryListener);
			b.setNegativeButton(R.string.label_cancel, cancelListener);
			b.setOnKeyListener(keyListener);
			return b.create();

		case 30:
			NqLogger.logInt("1602", 1);
			EventTracker.logEvent(getApplicationContext(), "1602", "1");
			b.setTitle(R.string.text_restore_success_tip);
			b.setMessage(dialogMessage);

			if (!ContactBackup.isIntentAvailable(new Intent(Intent.ACTION_VIEW, VcardUris.CONTACTS_URI), getPackageManager())) {
				b.setPositiveButton(R.string.label_ok, closeListener);
			} else {
				b.setPositiveButton(R.string.label_ok, okListener);
				b.setNegativeButton(R.string.label_cancel, closeListener);
			}
			b.setOnKeyListener(keyListener);
			return b.create();

		case 35:
			b.setMessage(dialogMessage);
			b.setPositiveButton(R.string.label_ok, cancelListener);
			b.setOnKeyListener(keyListener);
			return b.create();

		case 20:
			b.setMessage(dialogMessage);
			b.setPositiveButton(R.string.label_ok, cancelListener);
			b.setOnKeyListener(keyListener);
			return b.create();

		case 27:
			NqLogger.logInt("1602", 2);
			EventTracker.logEvent(getApplicationContext(), "1602", "2");
			b.setMessage(dialogMessage);
			b.setPositiveButton(R.string.label_ok, cancelListener);
			b.setOnKeyListener(keyListener);
			return b.create();

		case 102:
			b.setTitle(R.string.relogin);
			b.setMessage(R.string.relogin_msg);
			b.setPositiveButton(R.string.label_ok, reloginListener);
			b.setNegativeButton(R.string.label_cancel, cancelListener);
			b.setOnKeyListener(keyListener);
			return b.create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels the transfer and any pending import, then the key still goes to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isResumed = false;
			if (requestClient != null) {
				requestClient.release();
			}

			if (pendingTask != null) {
				pendingTask.cancel();
				pendingTask = null;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
