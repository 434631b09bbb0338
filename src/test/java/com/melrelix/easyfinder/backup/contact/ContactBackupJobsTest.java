/*
 * Tests contact backup to and restore from the stub server, backups triggered by an SMS command
 * through ContactBackupManager, wiping of raw contacts, and vCard 3.0 import. They run against a
 * fake contacts provider with XmlParseShadow installed. setUp stores credentials the backup
 * screens read. backup and restore set a static pending flag and then build ServerBackupDoing or
 * ServerRestoreDoing. waitForDialog spins the main looper until an alert newer than the one
 * recorded at start shows the expected text. The SMS-command tests collect the replies posted
 * through a callback instead of dialogs.
 */
package com.melrelix.easyfinder.backup.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import com.melrelix.android.ContactsHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.ServerConfig;
import com.melrelix.easyfinder.core.AccountKey;
import com.melrelix.easyfinder.core.ContactsKey;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.payment.XmlParseShadow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = XmlParseShadow.class)
public class ContactBackupJobsTest {
    private Context app;
    private ContentResolver resolver;
    private PrefsRegistry prefs;
    /**
     * The latest alert dialog at the moment the current job started; waitForDialog ignores it, so
     * a message left over from the previous job cannot satisfy the wait.
     */
    private AlertDialog seen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resolver = FakeContactsProvider.install();
        ServerConfig.pointAt(StubServer.start(0));
        prefs = PrefsRegistry.getInstance(app);
        // The stored credentials the backup and restore jobs send; wrongPasswordAsksToSignInAgain
        // overwrites the password.
        prefs.accountPrefs.setString(AccountKey.USERNAME, "ann@example.com");
        prefs.accountPrefs.setString(AccountKey.PASSWORD, "secret");
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 1000 rounds of idling the main looper and sleeping 10 ms, roughly ten seconds;
        // the final assert turns a timeout into a test failure.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** Runs the main looper until an alert dialog newer than the last start shows the message. */
    private void waitForDialog(final String message) throws Exception {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Compared by identity with the dialog recorded at start. String.valueOf turns a null
            // message into "null" instead of throwing.
            return d != seen && d != null && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
    }

    private void backup() throws Exception {
        seen = ShadowAlertDialog.getLatestAlertDialog();
        // The static flag is set before the screen is built; as used here, it makes the screen
        // start a backup when it is created.
        ServerBackupDoing.pendingBackup = true;
        Robolectric.buildActivity(ServerBackupDoing.class).setup();
        // The expected count is fixed at 2, so callers must add exactly two contacts first.
        waitForDialog(app.getString(R.string.text_backup_contact_to_network_succ_result, 2));
    }

    private void restore() {
        seen = ShadowAlertDialog.getLatestAlertDialog();
        ServerRestoreDoing.restorePending = true;
        // No wait here; each caller waits for the message it expects, which differs between
        // success and failure.
        Robolectric.buildActivity(ServerRestoreDoing.class).setup();
    }

    @Test
    public void backupDeleteAndRestoreBringsContactsBack() throws Exception {
        FakeContactsProvider.addContact(resolver, "Ann Lee", "5551234");
        FakeContactsProvider.addContact(resolver, "Bob", "5559876");
        backup();
        // The server-side count is stored as the string "2".
        assertEquals("2", prefs.contactPrefs.getStringOr(ContactsKey.contacts_network_num, "0"));

        // Deletes every raw contact, so the restore has to recreate both.
        resolver.delete(RawContacts.CONTENT_URI, null, null);
        restore();
        waitForDialog(app.getString(R.string.text_resotre_network_contact_succ_result_noview, 2, 2));
        assertEquals(Arrays.asList("Ann Lee 5551234", "Bob 5559876"), FakeContactsProvider.contacts(resolver));

        // restoring onto a phone that has the contacts adds none twice
        restore();
        // The message reports 2 and 2 again, yet the list still holds two contacts, showing that
        // existing entries are matched rather than added again.
        waitForDialog(app.getString(R.string.text_resotre_network_contact_succ_result_noview, 2, 2));
        assertEquals(2, FakeContactsProvider.contacts(resolver).size());
    }

    /** Wiping deletes the raw contacts as a sync adapter, which removes them instead of marking them. */
    @Test
    public void wipeDeletesTheRawContactsForGood() {
        new ContactsHelper(app).deleteRawContacts();
        List<android.net.Uri> deleted = shadowOf(resolver).getDeletedUris();
        // The last delete must carry caller_is_syncadapter=true in its URI.
        assertTrue(deleted.get(deleted.size() - 1).getBooleanQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, false));
    }

    @Test
    public void wrongPasswordAsksToSignInAgain() throws Exception {
        restore();
        // The right password with no stored backup gets the no-backup message; only the changed
        // password then triggers the sign-in-again message.
        waitForDialog("No backup for this account");
        prefs.accountPrefs.setString(AccountKey.PASSWORD, "wrong");
        restore();
        waitForDialog(app.getString(R.string.relogin_msg));
    }

    @Test
    public void smsCommandBackupRepliesWithTheCount() throws Exception {
        FakeContactsProvider.addContact(resolver, "Ann Lee", "5551234");
        final List<ContentValues> replies = new ArrayList<ContentValues>();
        // replies::add receives each SMS reply as ContentValues, and 3 is the backup mode passed
        // in.
        new ContactBackupManager(app, replies::add).startBackupMode(3);
        waitFor(() -> !replies.isEmpty());
        assertEquals(app.getString(R.string.text_antilost_reply_title) + "\n"
                + app.getString(R.string.text_antilost_reply_backup, 1), replies.get(0).getAsString("SmsOperation"));
    }

    @Test
    public void smsCommandWithNoContactsRepliesAtOnce() {
        final List<ContentValues> replies = new ArrayList<ContentValues>();
        new ContactBackupManager(app, replies::add).startBackupMode(3);
        // No wait is needed: with no contacts the reply is posted before startBackupMode returns.
        assertEquals(app.getString(R.string.text_antilost_reply_title) + "\n"
                + app.getString(R.string.text_antilost_none_contacts_reply), replies.get(0).getAsString("SmsOperation"));
    }

    @Test
    public void backupWhoseExportFailsRepliesSoTheNextOneRuns() throws Exception {
        FakeContactsProvider.addContact(resolver, "Ann Lee", "5551234");
        final List<ContentValues> replies = new ArrayList<ContentValues>();
        ContactBackupManager manager = new ContactBackupManager(app, replies::add);
        manager.startBackupMode(3);
        // the contacts are deleted before the export gets to them
        resolver.delete(RawContacts.CONTENT_URI, null, null);
        waitFor(() -> !replies.isEmpty());
        assertEquals(app.getString(R.string.text_antilost_reply_title) + "\n"
                + app.getString(R.string.text_backup_contact_fail), replies.get(0).getAsString("SmsOperation"));
        // The failed run must have ended, otherwise the second startBackupMode below would not
        // produce its own reply.
        assertFalse(manager.isRunning());

        FakeContactsProvider.addContact(resolver, "Bob", "5559876");
        manager.startBackupMode(3);
        // Waits for the second reply, which must report the one contact added after the failure.
        waitFor(() -> replies.size() == 2);
        assertEquals(app.getString(R.string.text_antilost_reply_title) + "\n"
                + app.getString(R.string.text_antilost_reply_backup, 1), replies.get(1).getAsString("SmsOperation"));
    }

    @Test
    public void vcard30FileIsReadByTheFallbackParser() throws Exception {
        String path = app.getFilesDir() + "/v30.vcf";
        FileWriter w = new FileWriter(path);
        // A single vCard 3.0 entry with CRLF line ends, whose FN and TEL lines should become "Cy
        // Ho 5550000".
        w.write("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Cy Ho\r\nN:Ho;Cy;;;\r\nTEL;TYPE=CELL:5550000\r\nEND:VCARD\r\n");
        w.close();
        // run is called directly, so the import runs on the test thread and finishes before the
        // assertion.
        new ContactImporter(path, app, new Handler(Looper.getMainLooper()), null).run();
        assertEquals(Arrays.asList("Cy Ho 5550000"), FakeContactsProvider.contacts(resolver));
    }
}
