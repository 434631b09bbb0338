package com.melrelix.easyfinder.backup.contact;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.DialogUtils;

/**
 * parseFile posts this when it catches a VCardUnsupportedException, which includes both parsers
 * rejecting the version. It shows the parse-failure message titled with the app name.
 */
class VCardParseErrorNotifier implements Runnable {

    final ContactImporter owner;

    VCardParseErrorNotifier(ContactImporter contactImporter) {
        this.owner = contactImporter;
    }

    @Override
    public void run() {
        DialogUtils.showMessage(owner.context, R.string.text_error_fail_vcard_parse,
                R.string.app_name);
    }

}
