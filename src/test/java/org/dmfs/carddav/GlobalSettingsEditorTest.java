/*
 * Checks the launcher settings screen: it lists the accounts of the app's own type sorted by name,
 * and tapping an account row starts AuthoritiesViewActivity for that account. Before each test
 * addAccounts stores two accounts of the app's type, zoe before adam, and one account of another
 * type that must not appear.
 */
package org.dmfs.carddav;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.preference.PreferenceGroup;
import android.widget.ListView;

import org.dmfs.android.authorityservices.AuthoritiesViewActivity;
import org.dmfs.carddav.lib.StringResourceIds;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;


@RunWith(RobolectricTestRunner.class)
public class GlobalSettingsEditorTest
{
	/**
	 * The app's account type, read from its string resource in addAccounts and used again to build
	 * the expected account.
	 */
	private String accountType;


	@Before
	public void addAccounts()
	{
		accountType = RuntimeEnvironment.getApplication().getString(StringResourceIds.account_type);
		AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
		accountManager.addAccountExplicitly(new Account("zoe@example.com", accountType), "secret", null);
		accountManager.addAccountExplicitly(new Account("adam@example.com", accountType), "secret", null);
		// This account has another type and must not be listed.
		accountManager.addAccountExplicitly(new Account("other@example.com", "com.example.other"), "secret", null);
	}


	@Test
	public void listsTheAccountsOfTheAppSorted()
	{
		GlobalSettingsEditor editor = Robolectric.buildActivity(GlobalSettingsEditor.class).setup().get();

		PreferenceGroup accounts = (PreferenceGroup) editor.findPreference("account_list");
		// Two rows only: the foreign account is left out, and adam comes first although zoe was
		// added first.
		assertEquals(2, accounts.getPreferenceCount());
		assertEquals("adam@example.com", accounts.getPreference(0).getTitle());
		assertEquals("zoe@example.com", accounts.getPreference(1).getTitle());
	}


	@Test
	public void accountRowOpensItsAuthorities()
	{
		GlobalSettingsEditor editor = Robolectric.buildActivity(GlobalSettingsEditor.class).setup().visible().get();
		ListView list = editor.getListView();
		// populateItems makes the ListView build its rows so positions can be found and clicked.
		shadowOf(list).populateItems();
		// A list position can differ from the index inside account_list, so the loop finds the
		// position of preference 1, zoe, by identity; row stays -1 if it is not there.
		int row = -1;
		for (int i = 0; i < list.getCount(); ++i)
		{
			if (list.getItemAtPosition(i) == ((PreferenceGroup) editor.findPreference("account_list")).getPreference(1))
			{
				row = i;
			}
		}

		shadowOf(list).performItemClick(row);

		Intent started = shadowOf(editor).getNextStartedActivity();
		assertEquals(AuthoritiesViewActivity.class.getName(), started.getComponent().getClassName());
		// The account travels in the "account" extra.
		assertEquals(new Account("zoe@example.com", accountType), started.getParcelableExtra("account"));

		// the host knows no sync adapter here: the screen lists no authorities, its title names the account
		ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[0]);
		// The started intent is passed on so the new activity receives the same extra.
		AuthoritiesViewActivity authorities = Robolectric.buildActivity(AuthoritiesViewActivity.class, started).setup().get();
		assertEquals("zoe@example.com", authorities.getSupportActionBar().getTitle());
	}
}
