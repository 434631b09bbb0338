/*
 * Drives the contacts backup screen against three contacts in the in-memory contacts provider and
 * against values written to the preference stores. One test checks that the phone count comes from
 * the provider while the backed-up count and last backup time come from preferences, and that
 * tapping the auto-backup row turns the Wi-Fi backup flag on. The other checks that, without a
 * user name, each backup entry point starts the sign-in screen first, and that a successful
 * sign-in result carrying backup_sign_in starts the server backup.
 */
package com.melrelix.easyfinder.backup.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.widget.TextView;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.account.ui.SignInChoiceActivity;
import com.melrelix.easyfinder.core.AccountKey;
import com.melrelix.easyfinder.core.ContactsKey;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FindMyContactsActivityTest {
    private PrefsRegistry prefs;

    @Before
    public void setUp() {
        ContentResolver resolver = FakeContactsProvider.install();
        FakeContactsProvider.addContact(resolver, "Ann", "5551");
        FakeContactsProvider.addContact(resolver, "Bob", "5552");
        FakeContactsProvider.addContact(resolver, "Cy", "5553");
        // Each test writes its own values into these stores before it builds the activity.
        prefs = PrefsRegistry.getInstance(RuntimeEnvironment.getApplication());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsCountsAndTimeAndFlipsWlanBackup() {
        PrefStore contacts = prefs.contactPrefs;
        contacts.setString(ContactsKey.contacts_network_num, "2");
        contacts.setString(ContactsKey.contacts_backup_time, "2026-12-01");
        prefs.accountPrefs.setString(AccountKey.USERNAME, "ann");
        FindMyContactsActivity a = Robolectric.buildActivity(FindMyContactsActivity.class).setup().get();

        // 3 is the number of contacts added in setUp, while 2 is the stored network count and does
        // not depend on the provider.
        assertEquals(a.getString(R.string.text_contacts_guide_number_of_people, "3"), text(a, R.id.tv_phone_contacts));
        assertEquals(a.getString(R.string.text_contacts_guide_has_backup, "2"), text(a, R.id.tv_backed_up));
        assertEquals(a.getString(R.string.last_backup_time, "2026-12-01"), text(a, R.id.last_backup_time));
        a.findViewById(R.id.auto_backup_layout).performClick();
        // The flag was never set, so the default false would remain if the tap did nothing.
        assertTrue(contacts.getBooleanOr(ContactsKey.is_auto_backup_in_wifi, false));
    }

    @Test
    public void backupWithoutAccountSignsInFirstThenStarts() {
        prefs.accountPrefs.setString(AccountKey.USERNAME, "");
        FindMyContactsActivity a = Robolectric.buildActivity(FindMyContactsActivity.class).setup().get();
        // nothing backed up yet: the first-backup dialog offers it, and its Backup signs in first too
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees the start
        // caused by the backup row and not this one.
        assertEquals(SignInChoiceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.layout_backup).performClick();
        Intent signIn = shadowOf(a).getNextStartedActivity();
        assertEquals(SignInChoiceActivity.class.getName(), signIn.getComponent().getClassName());

        // receiveResult finds the request by the intent that was started, so the sign-in intent
        // itself must be passed back.
        shadowOf(a).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("backup_sign_in", true));
        assertEquals(ServerBackupDoing.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ServerBackupDoing.pendingBackup);
    }
}
