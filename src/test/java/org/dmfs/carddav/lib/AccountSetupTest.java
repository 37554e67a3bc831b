package org.dmfs.carddav.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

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
	 * The add-account intent of the authenticator leads through DecoupleActivity to the account chooser, which, with its single provider, starts
	 * the setup of that provider at once.
	 */
	@Test
	public void addAccountStartsTheSetupOfTheOnlyProvider() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		String accountType = context.getString(StringResourceIds.account_type);
		Intent addAccount = new AccountAuthenticator(context).addAccount(null, accountType, null, null, null).getParcelable(AccountManager.KEY_INTENT);

		DecoupleActivity decouple = Robolectric.buildActivity(DecoupleActivity.class, addAccount).setup().get();
		Intent chooserIntent = shadowOf(decouple).getNextStartedActivity();
		assertTrue(decouple.isFinishing());
		assertEquals(AccountChooserActivity.class.getName(), chooserIntent.getComponent().getClassName());
		assertTrue((chooserIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		AccountChooserActivity chooser = Robolectric.buildActivity(AccountChooserActivity.class, chooserIntent).setup().get();
		Intent setup = shadowOf(chooser).getNextStartedActivityForResult().intent;
		assertEquals("org.dmfs.authenticator.action.SETUP_ACCOUNT", setup.getAction());
		assertEquals("password:", setup.getDataString());
		assertEquals(context.getPackageName(), setup.getPackage());
		assertEquals(accountType, setup.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
		assertEquals(-1, setup.getIntExtra("provider_icon", 0));

		// the setup's result ends the chooser, there is no list to return to
		shadowOf(chooser).receiveResult(setup, android.app.Activity.RESULT_CANCELED, null);
		assertTrue(chooser.isFinishing());
	}
}
