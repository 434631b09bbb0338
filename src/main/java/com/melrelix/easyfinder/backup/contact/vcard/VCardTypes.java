package com.melrelix.easyfinder.backup.contact.vcard;

import ezvcard.VCardVersion;

/**
 * vCard flavours by name: "v30..." names write vCard 3.0, every other name ("default") 2.1.
 */
public final class VCardTypes {
    public static final int VERSION_21 = 0;
    public static final int VERSION_30 = 1;

    private VCardTypes() {
    }

    public static int fromName(String name) {
        return name != null && name.startsWith("v30") ? VERSION_30 : VERSION_21;
    }

    static VCardVersion toVersion(int type) {
        return type == VERSION_30 ? VCardVersion.V3_0 : VCardVersion.V2_1;
    }
}
