/*
 * Binds the account service through ServiceBinder on a worker thread while the main looper is
 * idled, then checks the CalDAV service it reports for an account of the classic setup, taken from
 * its HOST user data, and for one created through createAccount, and that updateCredentials stores
 * a new password in the account's token. Setup registers one calendar sync adapter type for the
 * account type and the services behind the bind actions. The API server object built from the
 * configured URI counts requests, which lets a test check that no ping was sent.
 */
package com.taltevel.android.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;

import api.model.account.services.AuthorityService;
import app.base.binding.service.impl.ServiceBinder;

import com.calralia.mobile.syncapp.enterprise.R;
import com.taltevel.android.core.StringResourceIds;
import com.taltevel.smoothsetup.model.BasicAccount;

import d.b.a.b.a.i;
import h.a.j.f.a.q;
import h.a.v.a_2;
import h.a.v.b_2;

import java.net.URI;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.dmfs.android.authenticator.secrets.UserCredentialsAuthToken;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import taltevelapi.ApiServerStandIn;
import testsupport.SyncHost;


/**
 * The account service (action com.taltevel.action.ACCOUNT_SERVICE) bound as the sync adapters bind it: accounts of the classic setup and of
 * the setup wizard, and the sponsoring ping, which the API stand-in always refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest
{
	private Application app;
	private ApiServerStandIn api;
	private com.taltevel.smoothsetup.services.AccountService service;


	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		// the sync adapters the system knows for the account type
		ShadowContentResolver.setSyncAdapterTypes(
			new SyncAdapterType[] { new SyncAdapterType(CalendarContract.AUTHORITY, app.getString(StringResourceIds.account_type), true, true) });
		// Listens on the API URI from resources; tearDown closes it after each test.
		api = new ApiServerStandIn(URI.create(app.getString(R.string.taltevel_api_uri)));
		// the services the manifest declares for the actions
		SyncHost.register(app, "com.taltevel.action.BIND_API");
		SyncHost.bindAccountService(app);
		// service(10_000) blocks on the worker while onWorker idles the main looper that delivers
		// the connection.
		service = onWorker(() -> new ServiceBinder<>(app, new Intent("com.taltevel.action.ACCOUNT_SERVICE").setPackage(app.getPackageName()),
			com.taltevel.smoothsetup.services.AccountService.Stub::asInterface).service(10_000));
	}


	@After
	public void tearDown()
	{
		api.close();
	}


	/**
	 * Runs the call on a worker thread, like a sync, while the main looper delivers the bound services.
	 */
	private <T> T onWorker(Callable<T> call) throws Exception
	{
		FutureTask<T> task = new FutureTask<>(call);
		new Thread(task).start();
		// Polls every 10 ms and idles the main looper each round; waiting on get at once would
		// hold the main thread that must deliver the binding.
		while (!task.isDone())
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		try
		{
			return task.get();
		}
		catch (ExecutionException e)
		{
			// Unwraps, so tests see the worker's own exception instead of ExecutionException.
			throw (Exception) e.getCause();
		}
	}


	private Account wizardAccount() throws Exception
	{
		// Settings for one writable caldav service, keyed by its service type.
		Bundle caldav = new Bundle();
		caldav.putString("service-type", "caldav");
		caldav.putString("readonly", "false");
		Bundle settings = new Bundle();
		settings.putBundle("caldav", caldav);
		// Provider with a single caldav service; its URI is what the test expects back as the
		// service URI.
		JSONObject provider = new JSONObject("{\"id\":\"com.taltevel.manual:dav\",\"name\":\"DAV\",\"domains\":[],\"last-modified\":\"2024-01-31T10:00:00Z\","
			+ "\"services\":[{\"service-type\":\"caldav\",\"name\":\"CalDAV\",\"uri\":\"https://dav.example/bob/\"}]}");
		BasicAccount account = new BasicAccount("bob@dav.example", new i(provider));
		q credentials = new q("bob", "secret");
		Bundle createExtras = new Bundle();
		createExtras.putBundle("settings", settings);
		createExtras.putParcelable("account", account);
		createExtras.putParcelable("credentials", credentials);
		// The Account returned is built from the same name and the app's account type, not read
		// back from the service.
		service.createAccount(createExtras);
		return new Account("bob@dav.example", app.getString(StringResourceIds.account_type));
	}


	private void setLastPing(Account account, int daysAgo)
	{
		// Stores under last-api-ping the string form of what a_2.m().a returns for the given
		// daysAgo.
		AccountManager.get(app).setUserData(account, "last-api-ping", a_2.m().a(new b_2(-1, daysAgo)).toString());
	}


	@Test
	public void testLegacyAndWizardAccounts() throws Exception
	{
		Account legacy = new Account("alice", app.getString(StringResourceIds.account_type));
		// Added without password or user data, then HOST set, the only value the assertions below
		// depend on.
		AccountManager.get(app).addAccountExplicitly(legacy, null, null);
		AccountManager.get(app).setUserData(legacy, "HOST", "https://dav.example/calendars/alice/");

		// getAccount and r() run on the worker, as a sync would call them.
		Iterator<AuthorityService> legacyServices = onWorker(() -> service.getAccount(legacy).getProvider().r());
		AuthorityService caldav = legacyServices.next();
		assertEquals("caldav", caldav.authority());
		assertEquals("https://dav.example/calendars/alice/", caldav.getServiceUri().toString());
		// Exactly one service for the classic account.
		assertFalse(legacyServices.hasNext());
		// accounts of the classic setup are not pinged
		assertEquals(0, api.requests());

		Account wizard = wizardAccount();
		// the last successful ping was two days ago, within the grace period: the account is served
		setLastPing(wizard, 2);
		Iterator<AuthorityService> wizardServices = onWorker(() -> service.getAccount(wizard).getProvider().r());
		AuthorityService wizardCaldav = wizardServices.next();
		assertEquals("caldav", wizardCaldav.authority());
		// The URI comes from the provider JSON, not from a HOST value.
		assertEquals("https://dav.example/bob/", wizardCaldav.getServiceUri().toString());
	}


	/**
	 * A new password given to a wizard account replaces the one that the syncs take from the account's token.
	 */
	@Test
	public void testUpdatedPasswordReachesTheToken() throws Exception
	{
		Account wizard = wizardAccount();
		// The update carries a provider with an empty service list, new credentials and empty
		// settings.
		Bundle extras = new Bundle();
		extras.putParcelable("account", new BasicAccount("bob@dav.example", new i(new JSONObject("{\"id\":\"com.taltevel.manual:dav\",\"name\":\"DAV\","
			+ "\"domains\":[],\"last-modified\":\"2024-01-31T10:00:00Z\",\"services\":[]}"))));
		extras.putParcelable("credentials", new q("bob", "n3w"));
		extras.putBundle("settings", new Bundle());
		service.updateCredentials(extras);
		// Read back under the same password: token type as in the other test setup, and unlocked
		// with the app context before the password can be read.
		UserCredentialsAuthToken token = new UserCredentialsAuthToken(AccountManager.get(app).peekAuthToken(wizard, "password:"));
		token.unlock(app);
		assertEquals("n3w", token.getPassword());
	}
}
