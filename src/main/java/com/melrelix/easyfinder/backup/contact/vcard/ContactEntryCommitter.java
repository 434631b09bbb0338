/*
 * Acts as a VCardEntryHandler that gates each parsed entry on three checks: the import is still
 * active, no same-named contact on the phone already holds all its numbers, and the card is new to
 * this import. An entry that passes is inserted as one raw contact with its name, phones and
 * e-mails in a single batch. Each batch that applies adds one to VCardEntry's count; a failed
 * batch is printed and skipped. The caller builds nameToIds, and this class only reads it.
 */
package com.melrelix.easyfinder.backup.contact.vcard;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Writes each entry into the Contacts provider as a new contact. An entry whose name a contact on
 * the phone already has, with all the entry's numbers, is skipped, so restoring twice adds
 * nothing.
 */
public class ContactEntryCommitter implements VCardEntryHandler {
    private final ContentResolver resolver;
    /** Trimmed display name to the ids of the phone's contacts of that name. */
    private final TreeMap nameToIds;

    public ContactEntryCommitter(ContentResolver resolver, TreeMap nameToIds) {
        this.resolver = resolver;
        this.nameToIds = nameToIds;
    }

    /**
     * No per-import setup or teardown is needed here, because the import's state lives in
     * VCardEntry's statics.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onEntryCreated(VCardEntry entry) {
        // markWritten records the card, so it runs last: a card skipped because the import is
        // inactive or the contact is already on the phone is never recorded.
        if (!VCardEntry.isActive() || isOnPhone(entry) || !VCardEntry.markWritten(entry)) {
            return;
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // Op 0 inserts the raw contact with no account; the back reference in dataInsert ties
        // every data row to the id this op produces.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
        ops.add(dataInsert(StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, entry.displayName)
                .withValue(StructuredName.GIVEN_NAME, entry.givenName)
                .withValue(StructuredName.FAMILY_NAME, entry.familyName).build());
        for (String[] phone : entry.phones) {
            // The type is held as text by VCardEntry, so "2" here becomes the provider's mobile
            // type.
            ops.add(dataInsert(Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, phone[0])
                    .withValue(Phone.TYPE, Integer.valueOf(phone[1])).build());
        }
        for (String[] email : entry.emails) {
            ops.add(dataInsert(Email.CONTENT_ITEM_TYPE).withValue(Email.ADDRESS, email[0])
                    .withValue(Email.TYPE, Integer.valueOf(email[1])).build());
        }
        try {
            // The count rises only if applyBatch returns. On an exception the card stays marked as
            // written, so it is not tried again in this import.
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
            VCardEntry.committed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static ContentProviderOperation.Builder dataInsert(String mimeType) {
        return ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, mimeType);
    }

    private boolean isOnPhone(VCardEntry entry) {
        // A null name never matches. Trimming the name makes it line up with the trimmed keys of
        // nameToIds.
        List ids = entry.displayName == null ? null : (List) nameToIds.get(entry.displayName.trim());
        if (ids == null) {
            return false;
        }
        for (Object id : ids) {
            Set<String> numbers = new HashSet<String>();
            Cursor c = resolver.query(Data.CONTENT_URI, new String[] { Phone.NUMBER },
                    Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
                    new String[] { id.toString(), Phone.CONTENT_ITEM_TYPE }, null);
            while (c != null && c.moveToNext()) {
                numbers.add(c.getString(0));
            }
            if (c != null) {
                c.close();
            }
            List<String> wanted = new ArrayList<String>();
            // Numbers are compared as exact strings, so "555 1" and "5551" differ. Example: entry
            // Ann with 555-1, phone contact Ann with 555-1 and 555-2, gives a match and a skip. An
            // entry with no phones gives an empty list, which containsAll accepts.
            for (String[] phone : entry.phones) {
                wanted.add(phone[0]);
            }
            if (numbers.containsAll(wanted)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onEnd() {
    }
}
