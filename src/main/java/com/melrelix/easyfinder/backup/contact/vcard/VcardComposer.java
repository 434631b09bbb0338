package com.melrelix.easyfinder.backup.contact.vcard;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import com.melrelix.easyfinder.R;

import ezvcard.VCard;
import ezvcard.VCardVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one vCard per contact of the Contacts provider and hands each to its writers. Usage:
 * init(), then createOneEntry() until isAfterLast(), then terminate().
 */
public class VcardComposer {
    /** Why the last step failed; prepare() clears it before an export. */
    private static String errorReason = "";

    private final Context context;
    final VCardVersion version;
    private final boolean careHandlerErrors;
    private final List<VcardWriter> writers = new ArrayList<VcardWriter>();
    private Cursor cursor;

    public static void prepare() {
        errorReason = "";
    }

    /**
     * @param vcardType a VCardTypes name
     * @param careHandlerErrors when true, a writer failure fails createOneEntry
     */
    public VcardComposer(Context context, String vcardType, boolean careHandlerErrors) {
        this.context = context;
        this.version = VCardTypes.toVersion(VCardTypes.fromName(vcardType));
        this.careHandlerErrors = careHandlerErrors;
    }

    public void addWriter(VcardWriter writer) {
        writers.add(writer);
    }

    public boolean init() {
        cursor = context.getContentResolver().query(VcardUris.CONTACTS_URI,
                new String[] { ContactsContract.Contacts._ID }, null, null, ContactsContract.Contacts._ID);
        if (cursor == null) {
            errorReason = context.getString(R.string.text_error_no_exportable_contact);
            return false;
        }
        cursor.moveToFirst();
        return true;
    }

    public int getCount() {
        return cursor != null ? cursor.getCount() : 0;
    }

    public boolean isAfterLast() {
        return cursor == null || cursor.isAfterLast();
    }

    public boolean createOneEntry() {
        long contactId = cursor.getLong(0);
        cursor.moveToNext();
        VCard card = new VCard();
        Cursor data = context.getContentResolver().query(Data.CONTENT_URI,
                new String[] { Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3 }, Data.CONTACT_ID + "=?",
                new String[] { Long.toString(contactId) }, null);
        if (data == null) {
            errorReason = context.getString(R.string.text_error_io);
            return false;
        }
        try {
            while (data.moveToNext()) {
                String mimeType = data.getString(0);
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    card.setFormattedName(data.getString(1));
                    ezvcard.property.StructuredName n = new ezvcard.property.StructuredName();
                    n.setGiven(data.getString(2));
                    n.setFamily(data.getString(3));
                    card.setStructuredName(n);
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    card.addTelephoneNumber(data.getString(1), VCardEntry.fromPhoneType(data.getInt(2)));
                } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    card.addEmail(data.getString(1), VCardEntry.fromEmailType(data.getInt(2)));
                }
            }
        } finally {
            data.close();
        }
        for (VcardWriter writer : writers) {
            if (!writer.write(card) && careHandlerErrors) {
                return false;
            }
        }
        return true;
    }

    public String getErrorReason() {
        return errorReason;
    }

    void setErrorReason(String reason) {
        errorReason = reason;
    }

    /** Flushes the writers and closes the contacts cursor; the streams stay open. */
    public void terminate() {
        for (VcardWriter writer : writers) {
            writer.flush();
        }
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }
}
