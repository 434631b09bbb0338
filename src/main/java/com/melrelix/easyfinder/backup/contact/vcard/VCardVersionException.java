package com.melrelix.easyfinder.backup.contact.vcard;

/**
 * Thrown by a parser that meets a card of a version it does not read; the caller may retry with
 * another parser.
 */
public class VCardVersionException extends VCardException {
    public VCardVersionException(String message) {
        super(message);
    }
}
