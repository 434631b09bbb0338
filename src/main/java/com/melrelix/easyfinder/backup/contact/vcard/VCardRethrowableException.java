package com.melrelix.easyfinder.backup.contact.vcard;

public class VCardRethrowableException extends VCardException {
    public VCardRethrowableException(String message) {
        super(message);
    }
}
