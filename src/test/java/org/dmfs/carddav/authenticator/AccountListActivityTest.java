/*
 * Drives the account list two ways: from the global settings screen and through the launcher
 * helper. It checks that only accounts of the app's own type are listed, in name order rather than
 * the order they were added, under the title of the entry that opened the list. It also checks
 * that each launcher entry reaches its screen with the picked account. The accounts and the
 * disabled touch screen feature are set once at the start and hold for both halves of the test.
 */
package org.dmfs.carddav.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceScreen;

import org.dmfs.android.contactutils.gui.CopyAllContactsActivity;
import org.dmfs.caldav.lib.AccountPreferenceEditor;
import org.dmfs.carddav.GlobalSettingsEditor;
import org.dmfs.carddav.lib.StringResourceIds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Launcher;


/**
 * The launcher's account entries open the account list, which shows the accounts of the app and forwards the entry's action, with the
 * other extras, to the account the user picks.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountListActivityTest
{
	@Test
	public void launcherEntriesOpenTheirScreenForThePickedAccount()
	{
		Application app = RuntimeEnvironment.getApplication();
		String type = app.getString(StringResourceIds.account_type);
		AccountManager accountManager = AccountManager.get(app);
		// Bob is added before alice, so the order checked below shows that the list sorts by name;
		// carol has a foreign account type and must not be listed, which the count of 2 confirms.
		accountManager.addAccountExplicitly(new Account("bob", type), null, null);
		accountManager.addAccountExplicitly(new Account("alice", type), null, null);
		accountManager.addAccountExplicitly(new Account("carol", "org.example"), null, null);
		// without a touch screen the account rows have no settings button, and the launcher shows the settings entry
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);

		GlobalSettingsEditor editor = Robolectric.buildActivity(GlobalSettingsEditor.class).setup().visible().get();
		// Clicking the remove entry must start the account list; the list's title below shows
		// which entry opened it.
		Launcher.click(editor.getListView(), editor.findPreference("account_delete"));
		AccountListActivity list = Robolectric.buildActivity(AccountListActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
		// The main looper is idled before the preferences are read, so any work the list posted
		// there has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(StringResourceIds.remove_account), list.getTitle().toString());
		PreferenceScreen screen = list.getPreferenceScreen();
		assertEquals(2, screen.getPreferenceCount());
		assertEquals("alice", screen.getPreference(0).getTitle());
		assertEquals("bob", screen.getPreference(1).getTitle());

		// Each pair maps a launcher action to the class name of the screen that action must reach.
		String[][] entries = { { "account_settings", AccountPreferenceEditor.class.getName() },
			{ "account_delete", DeleteAccountActivity.class.getName() }, { "account_import_contacts", CopyAllContactsActivity.class.getName() } };
		for (String[] entry : entries)
		{
			Intent started = Launcher.pickAccount(entry[0], new Account("bob", type));
			assertEquals(entry[1], started.getComponent().getClassName());
			assertEquals(new Account("bob", type), started.getParcelableExtra("account"));
			// The list's own action extra is not forwarded with the other extras, so the target
			// screen never receives it.
			assertFalse(started.hasExtra("org.dmfs.authenticator.AccountListActivity.ACTION"));
		}
	}
}
