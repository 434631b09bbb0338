package com.melrelix.easyfinder.backup.contact;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.DialogUtils;

/**
 * ContactImporter.parseFile posts this when it catches a VCardException. It shows the
 * not-supported message, titled with the app name, through DialogUtils on the handler's thread.
 */
class VCardNotSupportedNotifier implements Runnable {

    final ContactImporter owner;

    VCardNotSupportedNotifier(ContactImporter contactImporter) {
        this.owner = contactImporter;
    }

    @Override
    public void run() {
        DialogUtils.showMessage(owner.context, R.string.text_error_vcard_not_supported,
                R.string.app_name);
    }

}
