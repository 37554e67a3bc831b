package org.dmfs.carddav.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import org.dmfs.android.syncutils.TriggerSyncActivity;
import org.dmfs.carddav.lib.StringResourceIds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The account list shows the accounts of the given type and forwards its action, with the other extras, to the account the user picks.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountListActivityTest
{
	@Test
	public void chosenAccountGetsTheAction()
	{
		Application app = RuntimeEnvironment.getApplication();
		String type = app.getString(StringResourceIds.account_type);
		AccountManager accountManager = AccountManager.get(app);
		accountManager.addAccountExplicitly(new Account("bob", type), null, null);
		accountManager.addAccountExplicitly(new Account("alice", type), null, null);
		accountManager.addAccountExplicitly(new Account("carol", "org.example"), null, null);

		Intent intent = new Intent(app, AccountListActivity.class).putExtra("org.dmfs.authenticator.AccountListActivity.ACTION",
			"android.intent.action.SYNC").putExtra("org.dmfs.authenticator.AccountListActivity.TITLE", "Sync now").putExtra(
			"org.dmfs.authenticator.AccountListActivity.ACCOUNT_TYPE", type).putExtra("org.dmfs.SHOW_TOAST", true);
		AccountListActivity activity = Robolectric.buildActivity(AccountListActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Sync now", activity.getTitle().toString());
		PreferenceScreen screen = activity.getPreferenceScreen();
		assertEquals(2, screen.getPreferenceCount());
		assertEquals("alice", screen.getPreference(0).getTitle());
		assertEquals("bob", screen.getPreference(1).getTitle());

		ListView list = activity.getListView();
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent forwarded = shadowOf(activity).getNextStartedActivity();
		assertEquals(new Account("bob", type), forwarded.getParcelableExtra("account"));
		assertTrue(forwarded.getBooleanExtra("org.dmfs.SHOW_TOAST", false));
		assertFalse(forwarded.hasExtra("org.dmfs.authenticator.AccountListActivity.ACTION"));
		assertEquals(TriggerSyncActivity.class.getName(), app.getPackageManager().resolveActivity(forwarded, 0).activityInfo.name);
	}
}
