/*
 * Keeps raw contacts and their data rows in two in-memory lists, so tests can read contacts
 * through a ContentResolver the way the app does. Tests call install to register it under the
 * contacts authority, fill it with addContact, and read it back with contacts. insert gives out
 * ids from one counter shared by both lists and notifies observers of the contacts URI on every
 * call. query answers paths starting with /contacts from the contact list joined to name rows, and
 * filters data rows with a simple equality selection for any other path.
 */
package com.melrelix.easyfinder.backup.contact;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.melrelix.easyfinder.backup.contact.vcard.VcardUris;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Contacts provider, which Robolectric lacks: raw contacts (one contact each) and
 * their data rows, in memory. Selections of the form "a=? AND b=?" are understood.
 */
public class FakeContactsProvider extends ContentProvider {
    /**
     * Ids of raw contacts in insertion order, which is also the order the contacts query returns
     * them in.
     */
    private final List<Long> contacts = new ArrayList<Long>();
    /**
     * Data rows as inserted, plus _id and contact_id; contact_id copies raw_contact_id so that
     * selections on Data.CONTACT_ID match.
     */
    private final List<ContentValues> data = new ArrayList<ContentValues>();
    /**
     * Shared by raw contacts and data rows: addContact takes three ids per contact, so three
     * contacts get the raw ids 1, 4 and 7.
     */
    private long nextId = 1;

    /** Registers the provider and returns its resolver. */
    public static ContentResolver install() {
        // Registers a new instance under the contacts authority, so the application's resolver
        // routes contacts URIs to it.
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    public static void addContact(ContentResolver resolver, String name, String number) {
        // Inserting an empty row on the raw contacts path creates the contact, and its id is read
        // back from the returned URI.
        long id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues row = new ContentValues();
        row.put(Data.RAW_CONTACT_ID, id);
        row.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        row.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(Data.CONTENT_URI, row);
        // The same row object is reused, so the phone row also keeps the display name; the
        // contacts query ignores this because it reads names only from rows with the name
        // mimetype.
        row.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        row.put(Phone.NUMBER, number);
        resolver.insert(Data.CONTENT_URI, row);
    }

    /** Each contact as "name number", in the order they were added. */
    static List<String> contacts(ContentResolver resolver) {
        List<String> list = new ArrayList<String>();
        // This URI is served from the contact list only if its path starts with /contacts.
        Cursor c = resolver.query(VcardUris.CONTACTS_URI, new String[] { "_id", "display_name" }, null, null, null);
        while (c.moveToNext()) {
            // One entry is added per phone row, so a contact with no number is left out and a
            // contact with two numbers appears twice.
            Cursor p = resolver.query(Data.CONTENT_URI, new String[] { Phone.NUMBER }, Data.CONTACT_ID + "=? AND "
                    + Data.MIMETYPE + "=?", new String[] { c.getString(0), Phone.CONTENT_ITEM_TYPE }, null);
            while (p.moveToNext()) {
                list.add(c.getString(1) + " " + p.getString(0));
            }
        }
        return list;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        // Paths starting with /contacts list every contact with its name; every other path is a
        // query on data rows.
        if (uri.getPath().startsWith("/contacts")) {
            for (Long id : contacts) {
                ContentValues row = new ContentValues();
                row.put("_id", id);
                for (ContentValues d : data) {
                    // StructuredName.DISPLAY_NAME and Phone.NUMBER are both the data1 column, so
                    // the name comes from data1 of the contact's name row; if there are several
                    // name rows, the last one wins.
                    if (d.getAsLong("contact_id").equals(id) && StructuredName.CONTENT_ITEM_TYPE.equals(d.get("mimetype"))) {
                        row.put("display_name", d.getAsString("data1"));
                    }
                }
                rows.add(row);
            }
        } else {
            for (ContentValues d : data) {
                boolean match = true;
                // A null selection skips the loop and returns every data row. Otherwise the i-th
                // clause names the column: for "contact_id=? AND mimetype=?" with args {"4", phone
                // type}, a row matches only if its contact_id reads as "4" and its mimetype is the
                // phone type.
                for (int i = 0; selection != null && i < args.length; i++) {
                    String column = selection.split(" AND ")[i].replace("=?", "").trim();
                    match &= args[i].equals(d.getAsString(column));
                }
                if (match) {
                    rows.add(d);
                }
            }
        }
        // A projected column that is absent from a row comes out as null in the cursor.
        MatrixCursor c = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            c.addRow(values);
        }
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        if (uri.getPath().startsWith("/raw_contacts")) {
            contacts.add(id);
        } else {
            ContentValues row = new ContentValues(values);
            row.put("_id", id);
            row.put("contact_id", values.getAsLong("raw_contact_id"));
            data.add(row);
        }
        // Every insert notifies the contacts URI, so observers see one change per raw contact and
        // one per data row.
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    /** Deletes every contact, with its data. */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // The URI and selection are ignored, and the count returned covers contacts only, not data
        // rows.
        int n = contacts.size();
        contacts.clear();
        data.clear();
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
