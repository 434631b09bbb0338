package com.melrelix.easyfinder.backup.contact.vcard;

import android.net.Uri;
import android.provider.ContactsContract;

public final class VcardUris {
    /** The aggregated contacts: one row per contact, with _id and display_name. */
    public static final Uri CONTACTS_URI = ContactsContract.Contacts.CONTENT_URI;

    private VcardUris() {
    }
}
