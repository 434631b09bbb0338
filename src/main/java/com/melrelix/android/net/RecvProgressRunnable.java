/*
 * Posted to the task's Handler; reports receivedBytes as it stands when it runs.
 */
package com.melrelix.android.net;

/**
 * 在Handler线程里调用上层的
 * TransferCallback.notifyRecvProgress()方法
 */

class RecvProgressRunnable implements Runnable {
	final TransferTask owner;
	
	RecvProgressRunnable(TransferTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// 通知上层
		owner.callback.notifyRecvProgress(owner.receivedBytes);
	}
}
