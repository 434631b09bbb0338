/*
 * Upload counterpart: passes the running sentBytes total to the callback.
 */
package com.melrelix.android.net;

class SentProgressRunnable implements Runnable {
	final TransferTask owner;
	
	SentProgressRunnable(TransferTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// 通知上层
		owner.callback.notifySentProgress(owner.sentBytes);
	}
}
