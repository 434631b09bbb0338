/*
 * Counts the messages in the device SMS store by querying its content provider. The resolver comes
 * from the context given at construction.
 */
package com.melrelix.android;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class SmsCounter {

	public SmsCounter(Context context){
		this.context = context;
		// The resolver is obtained only when a context is supplied.
		if(this.context != null){
			contentResolver = this.context.getContentResolver();
		}
	}
	
	private ContentResolver contentResolver;
	public static Uri smsUri = Uri.parse("content://sms");
	private Uri canonicalAddressesUri = Uri.parse("content://mms-sms/canonical-addresses");
	private Context context;
	
	public int count(){
		Cursor cursor = contentResolver.query(smsUri, null, null, null, "date DESC");
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
