/*
 * Runs on the task's Handler thread, so finishTransaction and its callback run there.
 */
package com.melrelix.android.net;

/**
 * 在Handler线程里调用
 * TransferTask.finishTransaction()方法
 */
class FinishRunnable implements Runnable {
	final TransferTask owner;
	
	FinishRunnable(TransferTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.finishTransaction();
	}
}
