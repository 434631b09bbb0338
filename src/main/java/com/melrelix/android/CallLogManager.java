/*
 * Wraps the system call log provider for one Context. deleteAllCallLogs passes no selection, so
 * every entry is removed, and it returns the provider's count of deleted rows.
 */
package com.melrelix.android;

import android.content.Context;
import android.net.Uri;
import android.provider.CallLog;

public class CallLogManager {
	private static Uri callUri = CallLog.Calls.CONTENT_URI;

	private long lastCallId = 0;

	private Context context;

	public CallLogManager(Context context)
	{
		this.context = context;
	}

	public int deleteAllCallLogs()
	{
		return context.getContentResolver().delete(callUri, null, null);
	}
}
