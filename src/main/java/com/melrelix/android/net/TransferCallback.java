/*
 * Progress and results arrive on the Handler thread; content length arrives on the worker.
 */
package com.melrelix.android.net;

public interface TransferCallback {
	void notifyRecvProgress(int recvBytes);
	void notifySentProgress(int sentBytes);
	void notifyContentLength(int contentLength);
	void notifyTransResult(int result, byte[] data);
}
