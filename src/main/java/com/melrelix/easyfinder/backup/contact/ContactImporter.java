/*
 * Imports a vCard file on its own thread. run counts the complete cards and loads the existing
 * contact names into a case-insensitive name-to-ids map. It then reports the count to the handler,
 * parses the file and commits each entry through ContactEntryCommitter, while
 * ImportProgressListener advances the dialog. Parse failures post error dialogs on the handler.
 * cancel, also reached through the dialog's cancel callback, marks the import as cancelled and
 * stops the active parser. In its finally block, run always sends a what-12 message whose arg1 is
 * chosen from the state field. A screen-dim wake lock is held while run works.
 */
package com.melrelix.easyfinder.backup.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.melrelix.easyfinder.backup.contact.vcard.ContactEntryCommitter;
import com.melrelix.easyfinder.backup.contact.vcard.VCardConfig;
import com.melrelix.easyfinder.backup.contact.vcard.VCardDataBuilder;
import com.melrelix.easyfinder.backup.contact.vcard.VCardEntry;
import com.melrelix.easyfinder.backup.contact.vcard.VCardException;
import com.melrelix.easyfinder.backup.contact.vcard.VCardFallbackParser;
import com.melrelix.easyfinder.backup.contact.vcard.VCardInterpreter;
import com.melrelix.easyfinder.backup.contact.vcard.VCardParser;
import com.melrelix.easyfinder.backup.contact.vcard.VCardRethrowableException;
import com.melrelix.easyfinder.backup.contact.vcard.VCardTypes;
import com.melrelix.easyfinder.backup.contact.vcard.VCardUnsupportedException;
import com.melrelix.easyfinder.backup.contact.vcard.VCardVersionException;
import com.melrelix.easyfinder.backup.contact.vcard.VcardUris;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.common.TextProgressDialog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ContactImporter extends Thread implements DialogInterface.OnCancelListener {

    Context context = null;

    /**
     * Holds 0 while running or after an early return or exception, 1 after cancel, and 2 after a
     * normal finish. It is volatile because cancel may run on a thread other than the import
     * thread.
     */
    private volatile int state = 0;
    /**
     * Passed to the parser on each parse call. cancel sets it, but it is never cleared.
     */
    private boolean cancelled;
    private PowerManager.WakeLock wakeLock;
    private Handler handler = null;

    private TextProgressDialog progress = null;

    private ContentResolver resolver;
    private VCardParser vCardParser;
    private VCardDataBuilder vCardImporter = null;

    /**
     * Maps each trimmed display name to a List of Integer contact ids. loadContactNames fills it,
     * and importWithCharset hands it to ContactEntryCommitter.
     */
    private TreeMap nameToIds = null;
    private String filePath = null;

    public ContactImporter(String filePath, Context context, Handler handler, TextProgressDialog progress) {
        nameToIds = new TreeMap(new CaseInsensitiveComparator(this));
        this.filePath = filePath;
        this.context = context;
        this.handler = handler;
        this.progress = progress;

        initFromContext();
    }

    /**
     * Counts END:VCARD lines that close an open BEGIN:VCARD, matching whole lines without regard
     * to case. For example, BEGIN, END, END counts 1, because the second END finds no open card.
     * Indented markers are not matched. Any exception, such as a missing file, returns the count
     * reached so far.
     */
    private int countVCards(String filePath) {
        BufferedReader br = null;
        FileInputStream fis = null;
        int count = 0;
        boolean isEndCard = true;
        try {
            String charset = "iso-8859-1";
            fis = new FileInputStream(filePath);
            br = new BufferedReader(new InputStreamReader(fis, charset));
            String line = null;
            while ((line = br.readLine()) != null) {
                if (line.equalsIgnoreCase("BEGIN:VCARD")) {
                    isEndCard = false;
                } else if (line.equalsIgnoreCase("END:VCARD") && !isEndCard) {
                    isEndCard = true;
                    ++count;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Builds a fresh VCardDataBuilder, registers the committer and, when a dialog exists, the
     * progress listener, then parses the file. The result is whatever parseFile returns, or true
     * if a VCardRethrowableException escapes it. With a null charset, the builder gets no charsets
     * and parsing reads as ISO-8859-1.
     */
    private boolean importWithCharset(String filePath, String charset, VCardConfig conf) {
        String importCharset = charset;
        int vcardType = VCardTypes.fromName("default");
        if (charset != null) {
            vCardImporter = new VCardDataBuilder(context, resolver,
                    charset, importCharset, false, vcardType);
        } else {
            importCharset = "iso-8859-1";
            vCardImporter = new VCardDataBuilder(context, resolver, null, null, false, vcardType);
        }
        vCardImporter.addEntryHandler(new ContactEntryCommitter(resolver, this.nameToIds));
        if (progress != null) {
            ImportProgressListener pl = new ImportProgressListener(progress, context, handler);
            vCardImporter.addEntryHandler(pl);
        }
        try {
            // parseFile is called with canceled=false, so its rethrow branch is not taken from
            // here.
            if (parseFile(filePath, importCharset, vCardImporter, conf, false)) {
                return true;
            } else {
                return false;
            }
        } catch (VCardRethrowableException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Parses the file with VCardParser. On a VCardVersionException, it reopens the file and parses
     * it again from the start with VCardFallbackParser. If that also fails on the version, a
     * VCardUnsupportedException is thrown. IOException, VCardException and
     * VCardUnsupportedException each post a different error dialog and return false. The parser
     * always receives the cancelled field; the canceled parameter only decides whether a
     * rethrowable exception propagates.
     */
    private boolean parseFile(String fileName, String charSet, VCardInterpreter importer, VCardConfig conf,
            boolean canceled) throws VCardRethrowableException {
        FileInputStream is = null;
        boolean ret = true;
        try {
            is = new FileInputStream(fileName);
            vCardParser = new VCardParser(conf);
            try {
                vCardParser.parse(is, charSet, importer, cancelled);
            } catch (VCardVersionException e) {
                e.printStackTrace();
                try {
                    // The first stream is closed before the file is reopened. The finally block
                    // closes only the stream that is current at that point.
                    is.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // retry the whole file with the other parser
                is = new FileInputStream(fileName);
                try {
                    vCardParser = new VCardFallbackParser();
                    vCardParser.parse(is, charSet, importer, cancelled);
                } catch (VCardVersionException e2) {
                    throw new VCardUnsupportedException("vCard with unspported version.");
                }
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            handler.post(new IoErrorNotifier(this));
            ret = false;
        } catch (VCardException e) {
            e.printStackTrace();
            if (e instanceof VCardRethrowableException && canceled) {
                throw (VCardRethrowableException) e;
            }
            handler.post(new VCardNotSupportedNotifier(this));
            ret = false;
        } catch (VCardUnsupportedException e) {
            e.printStackTrace();
            handler.post(new VCardParseErrorNotifier(this));
            ret = false;
        }
        return ret;
    }

    private void initFromContext() {
        resolver = context.getContentResolver();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The tag is the thread's name. SCREEN_DIM keeps the screen on but dimmed during the
        // import, and ON_AFTER_RELEASE resets the user-activity timer on release.
        wakeLock = pm.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE), getName());
    }

    private void loadContactNames() {
        Cursor cursor = null;
        try {
            String[] columnNames = { ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.RawContacts._ID };
            cursor = resolver.query(VcardUris.CONTACTS_URI, columnNames,
                    null, null, null);
            if (cursor == null) {
                Uri uri = Uri.parse("content://contacts/people");
                cursor = resolver.query(uri, columnNames, null, null, null);
            }
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                if (name != null && name.trim().length() > 0) {
                    int id = cursor.getInt(cursor.getColumnIndex(ContactsContract.RawContacts._ID));
                    List ids = (List) this.nameToIds.get(name.trim());
                    if (ids == null) {
                        ids = new ArrayList();
                        ids.add(Integer.valueOf(id));
                        this.nameToIds.put(name.trim(), ids);
                    } else {
                        ids.add(Integer.valueOf(id));
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                try {
                    cursor.close();
                } catch (Exception e) {
                }
        }
    }

    /**
     * Setting state to 1 makes run report a cancellation (arg1 25) even if parsing still reaches
     * the end, because run never overwrites state 1.
     */
    public void cancel() {
        this.cancelled = true;
        this.state = 1;
        VCardEntry.setActive(false);
        if (vCardParser != null) {
            vCardParser.cancel();
        }
    }

    /**
     * Releases the wake lock only if it is still held.
     */
    @Override
    public void finalize() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cancel();
    }

    @Override
    public void run() {
        // The state is reset at the start of each run, before any work.
        state = 0;
        int vcardsCount = 0;
        // The wake lock is acquired before any file access; the finally block releases it.
        wakeLock.acquire();
        try {
            // pre-proccess for import.
            VCardEntry.reset();
            VCardEntry.clear();
            VCardEntry.setActive(true);

            // importing process begins here
            if (!TextUtils.isEmpty(filePath)) {
                CommonUtils.sendMessage(handler, 6);
                vcardsCount = countVCards(filePath);
                // With no complete cards, run returns with state 0, so the finally block reports
                // arg1 21.
                if (vcardsCount <= 0) {
                    return;
                }
                loadContactNames();

                // Sends what 8 with the card count before parsing begins.
                CommonUtils.sendMessageWithArg(handler, 8, vcardsCount);

                VCardConfig conf = new VCardConfig();

                String charset = conf.getCharset();
                // Falls back to UTF-8 when the config supplies no charset.
                charset = TextUtils.isEmpty(charset) ? "UTF-8" : charset;
                importWithCharset(filePath, charset, conf);
            }
            // Only a run that was not cancelled is marked as finished.
            if (state != 1) {
                state = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (wakeLock != null) {
                wakeLock.release();
            }
            // arg2 starts as VCardEntry's result code and arg1 is chosen from state. On success it
            // becomes arg1 30 with arg2 set to the card count, so a finished 5-card file sends
            // arg1 30 and arg2 5.
            int exitCode = VCardEntry.getResultCode();
            final Message mess = new Message();
            mess.what = 12;
            mess.arg2 = exitCode;
            switch (state) {
                case 0:
                    mess.arg1 = 21;
                    break;
                case 1:
                    mess.arg1 = 25;
                    break;
                case 2:
                    mess.arg2 = vcardsCount;
                    mess.arg1 = 30;
                    break;
                case 3:
                    mess.arg1 = 35;
                    mess.obj = "";
                    break;
                default:
                    mess.arg1 = 21;
            }
            if (null != this.handler) {
                this.handler.sendMessage(mess);
            }
        }
    }
}
