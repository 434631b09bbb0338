/*
 * Builds each entry from an ez-vcard VCard. The display name comes from FN, or else from the given
 * and family names joined. Telephones that have text and all e-mails are kept, with their vCard
 * types mapped to provider type codes stored as strings. The from* methods map provider types back
 * to vCard types. Static state spans one import: active can stop it, written drops repeated cards,
 * and resultCode counts commits; reset and clear start a new run.
 */
package com.melrelix.easyfinder.backup.contact.vcard;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import ezvcard.VCard;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One contact read from a vCard: its names, phone numbers and e-mail addresses, with the types
 * of the Contacts provider. The statics hold the state of the running import.
 */
public class VCardEntry {
    /** Contacts written since reset(); the import reports it as its result. */
    private static int resultCode = 0;
    /**
     * volatile lets a stop set on another thread be seen by the running import.
     */
    private static volatile boolean active = true;
    /** Cards written since clear(), so a card repeated in one file is written once. */
    private static final Set<String> written = new HashSet<String>();

    final String displayName;
    final String givenName;
    final String familyName;
    /** Each item is { value, provider type }. */
    final List<String[]> phones = new ArrayList<String[]>();
    final List<String[]> emails = new ArrayList<String[]>();

    VCardEntry(VCard card) {
        StructuredName n = card.getStructuredName();
        givenName = n != null ? n.getGiven() : null;
        familyName = n != null ? n.getFamily() : null;
        if (card.getFormattedName() != null) {
            displayName = card.getFormattedName().getValue();
        } else {
            // Example: given "Ann" with no family name gives "Ann " trimmed to "Ann". With neither
            // name, the result is the empty string, not null.
            displayName = ((givenName != null ? givenName : "") + " " + (familyName != null ? familyName : "")).trim();
        }
        for (Telephone tel : card.getTelephoneNumbers()) {
            if (tel.getText() != null) {
                phones.add(new String[] { tel.getText(), Integer.toString(toPhoneType(tel.getTypes())) });
            }
        }
        for (ezvcard.property.Email email : card.getEmails()) {
            // HOME wins over WORK when a card lists both; any other type, INTERNET included,
            // becomes TYPE_OTHER.
            int type = email.getTypes().contains(EmailType.HOME) ? Email.TYPE_HOME
                    : email.getTypes().contains(EmailType.WORK) ? Email.TYPE_WORK : Email.TYPE_OTHER;
            emails.add(new String[] { email.getValue(), Integer.toString(type) });
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    static int toPhoneType(List<TelephoneType> types) {
        // The checks run CELL, HOME, WORK in that order, so a number typed both CELL and WORK
        // becomes mobile. No match, or an empty list, gives TYPE_OTHER.
        if (types.contains(TelephoneType.CELL)) {
            return Phone.TYPE_MOBILE;
        } else if (types.contains(TelephoneType.HOME)) {
            return Phone.TYPE_HOME;
        } else if (types.contains(TelephoneType.WORK)) {
            return Phone.TYPE_WORK;
        }
        return Phone.TYPE_OTHER;
    }

    static TelephoneType fromPhoneType(int type) {
        switch (type) {
        case Phone.TYPE_MOBILE:
            return TelephoneType.CELL;
        case Phone.TYPE_HOME:
            return TelephoneType.HOME;
        case Phone.TYPE_WORK:
            return TelephoneType.WORK;
        default:
            // Every other provider type becomes VOICE, TYPE_OTHER included. Read back, VOICE
            // matches none of the checks in toPhoneType, so it returns to TYPE_OTHER.
            return TelephoneType.VOICE;
        }
    }

    static EmailType fromEmailType(int type) {
        // Any type other than home or work exports as INTERNET, which reads back as TYPE_OTHER.
        return type == Email.TYPE_HOME ? EmailType.HOME : type == Email.TYPE_WORK ? EmailType.WORK : EmailType.INTERNET;
    }

    /** Returns false when the same card was already written in this import. */
    static boolean markWritten(VCardEntry entry) {
        // String.valueOf turns a null name into "null". Example key for Ann with 555-1 and a@x:
        // "Ann\n555-1\na@x".
        StringBuilder key = new StringBuilder(String.valueOf(entry.displayName));
        for (String[] phone : entry.phones) {
            key.append('\n').append(phone[0]);
        }
        for (String[] email : entry.emails) {
            key.append('\n').append(email[0]);
        }
        synchronized (written) {
            // add both records the key and reports whether it was new, in one locked step; for a
            // repeat it returns false.
            return written.add(key.toString());
        }
    }

    /**
     * This static synchronized method shares the class lock with reset and getResultCode, so
     * increments and reads do not interleave.
     */
    static synchronized void committed() {
        resultCode++;
    }

    static boolean isActive() {
        return active;
    }

    public static synchronized void reset() {
        resultCode = 0;
    }

    /**
     * This only empties the repeat set; reset is also needed to restart the count.
     */
    public static void clear() {
        synchronized (written) {
            written.clear();
        }
    }

    public static void setActive(boolean b) {
        active = b;
    }

    public static synchronized int getResultCode() {
        return resultCode;
    }
}
