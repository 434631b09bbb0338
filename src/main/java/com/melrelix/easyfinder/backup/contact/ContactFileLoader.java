/*
 * Decrypts and decompresses the downloaded file into the activity's vcfPath on a worker thread,
 * then reports to the activity's handler with what 12: arg1 43 on success, or 27 with the error
 * text when the call returns a non-empty message.
 */
package com.melrelix.easyfinder.backup.contact;

import android.os.Message;
import android.text.TextUtils;

import com.melrelix.easyfinder.common.CommonUtils;

class ContactFileLoader implements Runnable {
	final String filePath;
	final ServerRestoreDoing activity;

	ContactFileLoader(ServerRestoreDoing activity, String path) {
		this.activity = activity;
		filePath = path;
	}

	@Override
	public void run() {
		String errorMessage = CommonUtils.decryptAndDecompress(filePath, activity.vcfPath);
		Message msg = new Message();
		msg.what = 12;
		if (!TextUtils.isEmpty(errorMessage)) {
			msg.arg1 = 27;
			msg.obj = errorMessage;
		} else {
			msg.arg1 = 43;
		}
		activity.messageHandler.sendMessage(msg);
	}
}
