package com.melrelix.easyfinder.backup.contact.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.melrelix.easyfinder.backup.contact.vcard.VcardUris;
import com.melrelix.easyfinder.core.ContactsKey;
import com.melrelix.easyfinder.core.PrefsRegistry;

import java.io.File;
import java.io.IOException;

/**
 * The phone's side of contacts backup: the backup files, the contact count, and the observer that
 * marks the contacts changed since the last backup. While the contacts are locked (a backup or a
 * restore runs) their changes are not marked.
 */
public class ContactBackup {
    private static final String VCF_NAME = "contacts_backup.vcf";

    private static volatile boolean locked = false;
    private static ContentObserver observer = null;
    /** Registrations not yet unregistered (MainService, the backup screen), and their application. */
    private static int users = 0;
    private static Context observed = null;

    /** The path of the vCard file a backup is exported to, or "" when it can't be had. */
    public static String getVcfPath(Context context) {
        File dir = context.getFilesDir();
        return dir != null ? new File(dir, VCF_NAME).getAbsolutePath() : "";
    }

    /** Creates the export file anew and returns its path, or "" when it can't be created. */
    public static String createBackupFile(Context context) {
        String path = getVcfPath(context);
        try {
            File file = new File(path);
            file.delete();
            if (file.createNewFile()) {
                return path;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getContactCount(Context context) {
        Cursor c = context.getContentResolver().query(VcardUris.CONTACTS_URI, new String[] { "_id" }, null, null, null);
        if (c == null) {
            return 0;
        }
        int count = c.getCount();
        c.close();
        return count;
    }

    public static void lockContacts(Context context) {
        locked = true;
    }

    public static void unlockContacts(Context context) {
        locked = false;
    }

    public static synchronized void register(Context context) {
        final Context app = context.getApplicationContext();
        // A new application (a new process) registers anew, as PrefsRegistry makes new stores.
        if (observer == null || observed != app) {
            observed = app;
            users = 0;
            observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    if (!locked) {
                        PrefsRegistry.getInstance(app).contactPrefs.setBoolean(ContactsKey.contactChanged, true);
                    }
                }
            };
            app.getContentResolver().registerContentObserver(VcardUris.CONTACTS_URI, true, observer);
        }
        users++;
    }

    public static synchronized void unregister(Context context) {
        if (observer != null && --users <= 0) {
            context.getApplicationContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    public static boolean isIntentAvailable(Intent intent, PackageManager pm) {
        return !pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
