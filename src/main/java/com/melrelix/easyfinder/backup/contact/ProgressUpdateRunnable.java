/*
 * Advances the import progress bar by one and shows progress/max in the right-hand view. For
 * example, progress 3 with max 10 becomes 4 and the label "4/10". The entry argument is not kept.
 */
package com.melrelix.easyfinder.backup.contact;

import android.widget.ProgressBar;

import com.melrelix.easyfinder.backup.contact.vcard.VCardEntry;

class ProgressUpdateRunnable implements Runnable {

    final ImportProgressListener owner;

    public ProgressUpdateRunnable(ImportProgressListener importProgressListener, VCardEntry entry) {
        this.owner = importProgressListener;
    }

    @Override
    public void run() {
        if (owner.progress != null) {
            ProgressBar pb = owner.progress.getProgressBar();
            pb.incrementProgressBy(1);
            owner.progress.getRightView().setText(pb.getProgress() + "/" + pb.getMax());
        }
    }

}
