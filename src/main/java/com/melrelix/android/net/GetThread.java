/*
 * Worker thread for a download. It configures an HttpTransfer through the owning task and runs a
 * GET whose body goes to the task's file sink. It then stores the result code. If it is still the
 * registered, running worker, it posts the finish callback; otherwise it removes the progress
 * callbacks still queued.
 */
package com.melrelix.android.net;

import com.melrelix.easyfinder.core.LogUtil;

class GetThread extends Thread {
	private static final String TAG = "NqHttpWrapper";
	final TransferTask owner;
	
	GetThread(TransferTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			HttpTransfer httpTransfer = new HttpTransfer(owner.context, owner);
			owner.configureTransfer(httpTransfer);
			LogUtil.debug(TAG, "URL:" + owner.url);
			owner.result = httpTransfer.get(owner.url);
		} catch (Exception e) {
			LogUtil.debug(TAG, e.toString());
			// Failures outside get's own handling are logged and become result 1.
			owner.result = 1;
		}

		// 模拟同步
		try {
			if (Thread.currentThread() == owner.worker && owner.running) {
				owner.handler.post(owner.finishRunnable);
			} else {
				owner.handler.removeCallbacks(owner.recvProgressRunnable);
				owner.handler.removeCallbacks(owner.sentProgressRunnable);
			}
		}catch(Exception e) {}
	}
}
