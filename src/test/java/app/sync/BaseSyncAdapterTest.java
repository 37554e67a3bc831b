package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.SyncAdapterType;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;

import org.dmfs.android.authenticator.AccountAuthenticator;
import org.dmfs.android.authenticator.secrets.UserCredentialsSecret;
import org.dmfs.caldav.syncadapter.CalDavSyncAdapter;
import org.dmfs.carddav.lib.StringResourceIds;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import testsupport.SyncHost;


/**
 * {@link BaseSyncAdapter#onPerformSync} of the calendar sync adapter: it looks up the account's CalDAV service in the in-app account service
 * and stops when there is none.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseSyncAdapterTest
{
	private final static String ACTION = "com.taltevel.action.ACCOUNT_SERVICE";

	private Application app;
	private Account account;
	private AccountManager accountManager;


	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		account = new Account("alice", app.getString(StringResourceIds.account_type));
		accountManager = AccountManager.get(app);
		accountManager.addAccountExplicitly(account, new UserCredentialsSecret(app, "alice", "secret", null).toString(), null);
		accountManager.setAuthToken(account, "password:",
			new AccountAuthenticator(app).getAuthToken(null, account, "password:", null).getString(AccountManager.KEY_AUTHTOKEN));
		ContentResolver.setIsSyncable(account, CalendarContract.AUTHORITY, 1);
		// no sync adapter of the host names a provider that is missing, so resetSyncability leaves the account as it is
		ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[0]);
	}


	/**
	 * Runs a sync on a worker thread, as the sync framework does, while the main thread delivers the service binding.
	 */
	private void sync() throws Exception
	{
		Thread sync = new Thread(() -> new CalDavSyncAdapter(app, true).onPerformSync(account, new Bundle(), CalendarContract.AUTHORITY, null,
			new SyncResult()));
		sync.start();
		while (sync.isAlive())
		{
			shadowOf(Looper.getMainLooper()).idle();
			sync.join(10);
		}
	}


	@Test
	public void testAccountWithoutCalDavService() throws Exception
	{
		SyncHost.bindAccountService(app);

		// the account has no user data HOST, so the account service lists no caldav service and the calendars are not synced any more
		sync();
		assertEquals(0, ContentResolver.getIsSyncable(account, CalendarContract.AUTHORITY));
		assertNotNull(accountManager.getUserData(account, "last_successfull_sync"));
	}


	@Test
	public void testNoAccountService() throws Exception
	{
		shadowOf(app).declareActionUnbindable(ACTION);

		sync();
		assertEquals(1, ContentResolver.getIsSyncable(account, CalendarContract.AUTHORITY));
		assertNull(accountManager.getUserData(account, "last_successfull_sync"));
		assertNotNull(shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(999));
	}
}
