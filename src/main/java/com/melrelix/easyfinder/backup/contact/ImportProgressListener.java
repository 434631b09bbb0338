/*
 * Receives each parsed vCard entry from ContactImporter's builder and posts a
 * ProgressUpdateRunnable to the handler. This way the progress dialog is changed on the handler's
 * thread, not on the import thread. The start and end callbacks do nothing, and the context
 * argument is not kept.
 */
package com.melrelix.easyfinder.backup.contact;

import android.content.Context;
import android.os.Handler;

import com.melrelix.easyfinder.backup.contact.vcard.VCardEntry;
import com.melrelix.easyfinder.backup.contact.vcard.VCardEntryHandler;
import com.melrelix.easyfinder.common.TextProgressDialog;

public class ImportProgressListener implements VCardEntryHandler {

    private Handler handler = null;

    TextProgressDialog progress = null;

    public ImportProgressListener(TextProgressDialog progress, Context context, Handler handler) {
        this.handler = handler;
        this.progress = progress;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onEntryCreated(VCardEntry entry) {
        if (progress != null && handler != null) {
            handler.post(new ProgressUpdateRunnable(this, entry));
        }
    }

    @Override
    public void onEnd() {
    }
}
