package org.dmfs.carddav.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.dmfs.android.authenticator.AccountAuthenticator;
import org.dmfs.android.tools.DecoupleActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class AccountSetupTest
{

	/**
	 * The add-account intent of the authenticator leads through DecoupleActivity to the account chooser, which starts the setup of the provider
	 * the user picks.
	 */
	@Test
	public void addAccountLeadsToTheSetupOfTheChosenProvider() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		String accountType = context.getString(StringResourceIds.account_type);
		Intent addAccount = new AccountAuthenticator(context).addAccount(null, accountType, null, null, null).getParcelable(AccountManager.KEY_INTENT);

		DecoupleActivity decouple = Robolectric.buildActivity(DecoupleActivity.class, addAccount).setup().get();
		Intent chooserIntent = shadowOf(decouple).getNextStartedActivity();
		assertTrue(decouple.isFinishing());
		assertEquals(AccountChooserActivity.class.getName(), chooserIntent.getComponent().getClassName());
		assertTrue((chooserIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// the chooser lists its providers (among them the CalDAV and the CardDAV server), each started with its auth type
		AccountChooserActivity chooser = Robolectric.buildActivity(AccountChooserActivity.class, chooserIntent).setup().get();
		ListView list = (ListView) chooser.findViewById(android.R.id.list);
		shadowOf(list).populateItems();
		Set<String> types = new HashSet<>();
		Intent setup = null;
		for (int i = 0; i < list.getCount(); ++i)
		{
			list.performItemClick(list.getChildAt(i), i, i);
			setup = shadowOf(chooser).getNextStartedActivityForResult().intent;
			assertEquals("org.dmfs.authenticator.action.SETUP_ACCOUNT", setup.getAction());
			assertEquals(context.getPackageName(), setup.getPackage());
			assertEquals(accountType, setup.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
			assertEquals(-1, setup.getIntExtra("provider_icon", 0));
			// a setup screen of the app answers each
			assertTrue(setup.getDataString(), context.getPackageManager().resolveActivity(setup, 0) != null);
			types.add(setup.getDataString());
		}
		assertTrue(types.toString(), types.containsAll(Arrays.asList("password:", "password:carddav")));

		// the setup's result ends the chooser
		shadowOf(chooser).receiveResult(setup, android.app.Activity.RESULT_OK, null);
		assertTrue(chooser.isFinishing());
	}
}
