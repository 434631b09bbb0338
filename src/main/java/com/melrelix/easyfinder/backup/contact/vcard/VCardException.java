package com.melrelix.easyfinder.backup.contact.vcard;

public class VCardException extends Exception {
    public VCardException(String message) {
        super(message);
    }
}
