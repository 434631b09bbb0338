/*
 * Drives the three report dialogs under Robolectric and checks what each one leaves in the stores.
 * The email dialog gets a malformed address and then a well-formed one. The number dialog gets a
 * non-numeric entry and then a number picked from contacts; its OK starts the message dialog,
 * raising the type from 1 to 2. The message dialog is then built from that very intent. Results
 * are read back through AccountHelper, SmartSettings and the antilost PrefStore, which the dialogs
 * reach through the application's preferences.
 */
package com.melrelix.easyfinder.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;

import com.melrelix.android.AccountHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.SettingKey;
import com.melrelix.easyfinder.smart.SmartSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Issue 5: the report email, number and message dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportDialogsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Antilost preference store from the registry, read to check what the number and message
     * dialogs saved; the assertions expect it to see what the dialogs write.
     */
    private final PrefStore antilost = PrefsRegistry.getInstance2(context).antilostPrefs;

    /** The phone's contacts: contact 7 with one number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers the two kinds of query the pick flow makes. A URI under Phone.CONTENT_URI gets a
         * one-column number cursor, with one row only when the selection is exactly
         * Phone.CONTACT_ID followed by =7, and empty for any other contact. Every other URI,
         * including the picked contact's own, gets one row with name Owner and id 7, whatever the
         * projection or selection.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[] {Phone.NUMBER});
                if ((Phone.CONTACT_ID + "=7").equals(selection)) {
                    phones.addRow(new Object[] {"13800138000"});
                }
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[] {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID});
            contact.addRow(new Object[] {"Owner", 7});
            return contact;
        }

        /**
         * The remaining operations change nothing and report null or zero rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void emailDialogRefusesBadAddressAndFirstGoodOneTurnsOnLocateAndSnapshot() {
        ReportEmailDialog dialog = Robolectric.buildActivity(ReportEmailDialog.class).setup().get();
        // OK starts disabled before anything is typed.
        assertFalse(dialog.findViewById(R.id.email_button_ok).isEnabled());
        dialog.emailEdit.setText("owner@");
        // An address with nothing after the @ is refused: the stored email stays empty and the
        // dialog stays open.
        dialog.findViewById(R.id.email_button_ok).performClick();
        assertEquals("", AccountHelper.getEmail(context));
        assertFalse(dialog.isFinishing());

        // The accepted address is saved and switches on both locate and snapshot before the dialog
        // finishes.
        dialog.emailEdit.setText("owner@example.com");
        dialog.findViewById(R.id.email_button_ok).performClick();
        assertEquals("owner@example.com", AccountHelper.getEmail(context));
        assertTrue(SmartSettings.isLocateEnabled(context));
        assertTrue(SmartSettings.isSnapshotEnabled(context));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void numberFromContactIsStoredEncryptedAndChainsToTheMessageDialog() {
        // Registering the provider under the contacts authority routes both the Phone query and
        // the picked contact's URI to Contacts above.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        // Started as type 1; its OK later passes type 2 on to the message dialog.
        Intent start = new Intent(context, ReportNumberDialog.class).putExtra("type", 1);
        ReportNumberDialog dialog = Robolectric.buildActivity(ReportNumberDialog.class, start).setup().get();
        // A value with letters is rejected: nothing is stored and the field is cleared rather than
        // left holding the bad text.
        dialog.numberEdit.setText("12ab34");
        dialog.findViewById(R.id.number_button_ok).performClick();
        assertEquals("", antilost.getEncryptedString(SettingKey.securitynum));
        assertEquals("", dialog.numberEdit.getText().toString());

        ShadowActivity shadow = shadowOf(dialog);
        dialog.findViewById(R.id.button_number).performClick();
        // The contact button must start a pick for a result; that recorded request is answered
        // below as if contact 7 had been chosen.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        // Idling runs what the result handler posted, so the field is filled before it is read;
        // the number comes from the Phone query with selection contact_id=7.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13800138000", dialog.numberEdit.getText().toString());

        dialog.findViewById(R.id.number_button_ok).performClick();
        // getEncryptedString gives back the number while the raw getString value differs, so the
        // number is kept in encoded form.
        assertEquals("13800138000", antilost.getEncryptedString(SettingKey.securitynum));
        assertNotEquals("13800138000", antilost.getString(SettingKey.securitynum));
        Intent next = shadow.getNextStartedActivity();
        assertEquals(ReportSMSDialog.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("type", 0));

        // The message dialog, reached as type 2, stores the message and turns SIM-change alerts on.
        ReportSMSDialog sms = Robolectric.buildActivity(ReportSMSDialog.class, next).setup().get();
        ((EditText) sms.findViewById(R.id.edit_sms)).setText("Please call 555 0100");
        sms.findViewById(R.id.sms_button_ok).performClick();
        assertEquals("Please call 555 0100", antilost.getString(SettingKey.antilost_message_name));
        // The SIM-change switch is set by the message dialog's OK, not by the number dialog.
        assertTrue(SmartSettings.isSimChangeEnabled(context));
        assertTrue(sms.isFinishing());
    }
}
