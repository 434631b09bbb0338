package com.melrelix.easyfinder.backup.contact.vcard;

import ezvcard.VCardVersion;

/**
 * The parser for the versions the first one leaves: vCard 3.0 and 4.0.
 */
public class VCardFallbackParser extends VCardParser {
    public VCardFallbackParser() {
        super(VCardVersion.V3_0, VCardVersion.V4_0);
    }
}
