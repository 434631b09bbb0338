package com.melrelix.easyfinder.backup.contact.vcard;

import ezvcard.VCardVersion;

/**
 * Import settings: the charset vCard files are read in and the versions the first parser reads.
 */
public class VCardConfig {
    private final String charset = "UTF-8";
    final VCardVersion[] versions = { VCardVersion.V2_1 };

    public String getCharset() {
        return charset;
    }
}
