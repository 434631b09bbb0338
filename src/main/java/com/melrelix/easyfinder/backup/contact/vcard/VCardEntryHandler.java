package com.melrelix.easyfinder.backup.contact.vcard;

/**
 * Receives the entries a VCardDataBuilder builds, one call per card.
 */
public interface VCardEntryHandler {
    void onStart();

    void onEntryCreated(VCardEntry entry);

    void onEnd();
}
