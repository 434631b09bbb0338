/*
 * Reports status codes, a prompt, server messages, download length and progress to the client.
 */
package com.melrelix.easyfinder.appupdate.protocol;

import java.util.Vector;

public interface UpdateCallback {
	public void onStatus(int status);
	public void onPrompt(String msg);
	public void onMessages(Vector msgs);
	public void onTotalLength(int length);
	public void onProgress(int progress);
}
