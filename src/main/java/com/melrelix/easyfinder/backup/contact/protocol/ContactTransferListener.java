/*
 * Callbacks ContactProcessor uses to report a transfer's total size, byte progress, state codes
 * and server error replies, each tagged with the command in progress.
 */
package com.melrelix.easyfinder.backup.contact.protocol;

public interface ContactTransferListener {
	public void notifyProgress(int cmd, int current, int total);
	public void notifyState(int cmd,int state);
	public void notifyStart(int cmd,int total);
	public void notifyError(int cmd,int code, String msg);
}
