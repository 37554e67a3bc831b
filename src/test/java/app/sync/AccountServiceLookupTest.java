package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import api.model.account.services.AuthorityService;
import app.base.binding.service.FutureServiceConnection;
import app.base.binding.service.impl.ServiceBinder;

import com.taltevel.android.core.services.LegacyAccountService;
import com.taltevel.smoothsetup.services.AccountService;

import java.util.Iterator;
import java.util.concurrent.FutureTask;

import org.dmfs.carddav.lib.StringResourceIds;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The account service lookup of {@link BaseSyncAdapter#fetchAccountService(Account, String)}: bind the in-app account service and read the
 * services of an account from it. No subclass of BaseSyncAdapter is in the build yet (src/test/pending/app/sync/BaseSyncAdapterTest waits for
 * CalDavSyncAdapter), so the binding is driven the way fetchAccountService drives it, on a worker thread like a sync.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceLookupTest
{
	private final static String ACTION = "com.taltevel.action.ACCOUNT_SERVICE";

	private Application app;
	private Account account;


	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		account = new Account("alice", app.getString(StringResourceIds.account_type));
		AccountManager.get(app).addAccountExplicitly(account, null, null);
	}


	private Iterator<AuthorityService> services() throws Exception
	{
		FutureTask<Iterator<AuthorityService>> lookup = new FutureTask<>(() -> {
			FutureServiceConnection<AccountService> connection = new ServiceBinder<>(app, new Intent(ACTION).setPackage(app.getPackageName()),
				AccountService.Stub::asInterface);
			try
			{
				return connection.service(10_000).getAccount(account).getProvider().r();
			}
			finally
			{
				connection.disconnect();
			}
		});
		new Thread(lookup).start();
		while (!lookup.isDone())
		{
			// the binder arrives on the main thread
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return lookup.get();
	}


	@Test
	public void testServicesFromUserData() throws Exception
	{
		Intent intent = new Intent(ACTION).setPackage(app.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, LegacyAccountService.class),
			Robolectric.buildService(LegacyAccountService.class, intent).create().get().onBind(intent));
		AccountManager.get(app).setUserData(account, "HOST", "https://dav.example/calendars/alice/");

		// only the caldav service has its user data (HOST); URL is not set, so neither com.taltevel.authenticate nor carddav is listed
		Iterator<AuthorityService> services = services();
		AuthorityService caldav = services.next();
		assertEquals("caldav", caldav.authority());
		assertEquals("https://dav.example/calendars/alice/", caldav.getServiceUri().toString());
		assertNull(caldav.getTrustStore());
		assertFalse(services.hasNext());
	}
}
