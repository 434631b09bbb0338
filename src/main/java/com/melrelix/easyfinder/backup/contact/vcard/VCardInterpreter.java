package com.melrelix.easyfinder.backup.contact.vcard;

import ezvcard.VCard;

/**
 * What a VCardParser hands each parsed card to.
 */
public interface VCardInterpreter {
    void start();

    void onCard(VCard card);

    void end();
}
