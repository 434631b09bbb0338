package com.melrelix.android.net;

import java.io.IOException;

/**
 * Callbacks HttpTransfer makes on its own working thread; isCancelled is polled between steps to
 * abort.
 */
public interface TransferListener {
	
	/**
	 * 收到的数据片段,适用于下载(GET)和上传(POST)操作.
	 * @param data
	 * @param length
	 */
	public void onDataReceived(byte[] data, int length) throws IOException;

	/**
	 * 收到的数据长度,适用于下载(GET)和上传(POST)操作.
	 * @param length
	 */
	public void onContentLength(int length);
	
	/**
	 * 发送了多少Bytes，适用于上传（POST）操作.
	 * @param length
	 */
	public void onBytesSent(int length);
	
	/**
	 * 当前操作是否被取消
	 */
	public boolean isCancelled();
}
