package com.melrelix.android.net;

import com.melrelix.easyfinder.core.LogUtil;

/**
 * 执行BytesPost请求的线程类.
 */
class BytesPostThread extends Thread {
	final TransferTask owner;
	
	BytesPostThread(TransferTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			HttpTransfer httpTransfer = new HttpTransfer(owner.context, owner);
			owner.configureTransfer(httpTransfer);
			LogUtil.debug("NqHttpWrapper", "URL:" + owner.url);
			owner.result = httpTransfer.postBytes(owner.url, owner.postBody);
		} catch (Exception e) {
			owner.result = 1;
		}

		// 模拟同步
		try {
			// Only the current, still-running worker reports a result. A cancelled or replaced one
			// only drops queued progress callbacks, so no result follows a cancel.
			if (Thread.currentThread() == owner.worker && owner.running) {
				owner.handler.post(owner.finishRunnable);
			} else {
				owner.handler.removeCallbacks(owner.recvProgressRunnable);
				owner.handler.removeCallbacks(owner.sentProgressRunnable);
			}
		}catch(Exception e) {}
	}
}
