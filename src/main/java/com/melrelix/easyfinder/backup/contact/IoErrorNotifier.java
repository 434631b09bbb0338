/*
 * ContactImporter.parseFile posts this after an IOException. It shows the IO error text, titled
 * with the app name, on the handler's thread.
 */
package com.melrelix.easyfinder.backup.contact;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.DialogUtils;

class IoErrorNotifier implements Runnable {

    final ContactImporter owner;

    IoErrorNotifier(ContactImporter contactImporter) {
        this.owner = contactImporter;
    }

    @Override
    public void run() {
        DialogUtils.showMessage(owner.context, R.string.text_error_io, R.string.app_name);
    }

}
