/*
 * Reads and deletes contacts through the ContentResolver of the Context given at construction.
 * Lookups are split into a query step and a read step: queryPhonesByContactId returns a cursor
 * that readPhoneNumbers consumes, and readFirstContactId consumes a contacts cursor. Both readers
 * close the cursor they receive, so callers must not reuse it. pickContact is static and needs
 * only an Activity.
 */
package com.melrelix.android;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * 联系人处理类
 */
public class ContactsHelper {
	
    /** Query sort key */
    public static String SORT_KEY = "sort_key";
    
	public ContactsHelper(Context ctx) {
		this.context = ctx;
		resolver = context.getContentResolver();
	}

	private static final Uri CONTACTS_URI = ContactsContract.Contacts.CONTENT_URI;

	private ContentResolver resolver;

	private Context context;

	private Map contactCache = new HashMap();

	private static final Uri PHONE_URI = Phone.CONTENT_URI;

	/**
	 * The picked contact comes back in the activity's onActivityResult under requestCode.
	 */
	public static void pickContact(Activity act, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		act.startActivityForResult(intent, requestCode);
	}

	public int deleteRawContacts() {
		Uri uri = RawContacts.CONTENT_URI; // content://com.android.contacts/raw_contacts
		// caller_is_syncadapter=true makes the contacts provider remove rows outright instead of
		// marking them deleted. The empty selection covers every raw contact, and the count of
		// deleted rows is returned.
		return resolver.delete(Uri.parse(uri.toString() + "?caller_is_syncadapter=true"), "", null);
	}

	public Cursor queryPhonesByContactId(long contactId) {
		// The selection is built by string concatenation, for example contact_id=42. The cursor is
		// returned open so readPhoneNumbers can consume it.
		return resolver.query(PHONE_URI, null, Phone.CONTACT_ID + "=" + contactId, null, null);
	}

	/**
	 * Returns null for a null cursor. Otherwise it returns one Phone.NUMBER string per row in
	 * cursor order, or an empty Vector when there are no rows.
	 */
	public Vector readPhoneNumbers(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		Vector vector = new Vector(2);
		if (cursor.getCount() > 0) {
			int position = 0;
			while (position < cursor.getCount()) {
				cursor.moveToPosition(position);
				vector.add(cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
				++position;
			}
		}

		cursor.close();

		return vector;
	}

	/**
	 * Returns -1 for a null or empty cursor; otherwise returns the _ID of the first row, read as
	 * an int and widened to long.
	 */
	public long readFirstContactId(Cursor cursor) {
		if (cursor == null) {
			return -1;
		}

		long contactId = -1;

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
		}

		cursor.close();

		return contactId;

	}
	
}
