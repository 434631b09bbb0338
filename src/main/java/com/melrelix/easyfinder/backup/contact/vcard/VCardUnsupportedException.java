package com.melrelix.easyfinder.backup.contact.vcard;

/**
 * No parser reads the file's vCard version. Not a VCardException, so callers can tell it apart.
 */
public class VCardUnsupportedException extends Exception {
    public VCardUnsupportedException(String message) {
        super(message);
    }
}
