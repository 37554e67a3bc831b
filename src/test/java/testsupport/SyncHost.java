package testsupport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.SyncResult;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.CalendarContract;

import app.calendar.entity.CalendarManager;

import com.android.providers.calendar.CalendarProviderStub;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.dmfs.android.authenticator.AccountAuthenticator;
import org.dmfs.android.authenticator.secrets.UserCredentialsSecret;
import org.dmfs.carddav.lib.StringResourceIds;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;


/**
 * Does what the host does for the app's syncs: binds the account service, installs the calendar provider, stores accounts and runs syncs.
 */
public final class SyncHost
{
	private SyncHost()
	{
	}


	/**
	 * Lets the app bind the account service action to the service that the manifest declares for it.
	 */
	public static void bindAccountService(Application app)
	{
		register(app, "com.taltevel.action.ACCOUNT_SERVICE");
	}


	/**
	 * Lets the app bind the given action to the service that the package manager resolves for it, as the host does.
	 */
	public static void register(Application app, String action)
	{
		Intent intent = new Intent(action).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
		assertNotNull(action, info);
		Class<? extends Service> service;
		try
		{
			service = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service),
			Robolectric.buildService(service, intent).create().get().onBind(intent));
	}


	/**
	 * Installs the calendar provider stand-in as the host's calendar provider, and the app's calendar sync adapter, which the host knows
	 * from the manifest.
	 */
	public static void installCalendarProvider(Application app)
	{
		Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
		ProviderInfo provider = new ProviderInfo();
		provider.authority = CalendarContract.AUTHORITY;
		provider.packageName = "com.android.providers.calendar";
		provider.name = CalendarProviderStub.class.getName();
		provider.nonLocalizedLabel = "Calendar";
		shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
		ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] { new SyncAdapterType(CalendarContract.AUTHORITY,
			app.getString(StringResourceIds.account_type), true, true) });
	}


	/**
	 * Adds an account of the app with the credentials and user data as the setup screens store them, and caches the token the app's
	 * authenticator hands out, as the Account Manager does.
	 */
	public static Account addAccount(Application app, String user, String password, Bundle userData)
	{
		Account account = new Account(user, app.getString(StringResourceIds.account_type));
		AccountManager accountManager = AccountManager.get(app);
		accountManager.addAccountExplicitly(account, new UserCredentialsSecret(app, user, password, null).toString(), userData);
		cacheAuthToken(app, account);
		return account;
	}


	/**
	 * Adds the calendar "Work" at the given URL to the account, as the setup screens store it, and makes the account syncable for calendars.
	 */
	public static void addCalendar(Application app, Account account, String url)
	{
		CalendarManager calendars = new CalendarManager(app, account.name, account.type);
		calendars.insertCalendarWithOptions("Work", "caldav" + url.substring(4), 0xff0000ff, true, false);
		calendars.flushBatches();
		ContentResolver.setIsSyncable(account, CalendarContract.AUTHORITY, 1);
	}


	/**
	 * Returns the values of one column of the rows of a table that match the selection, in the given order.
	 */
	public static String column(Application app, Uri table, String column, String selection, String order)
	{
		List<String> result = new ArrayList<>();
		Cursor cursor = app.getContentResolver().query(table, new String[] { column }, selection, null, order);
		while (cursor.moveToNext())
		{
			result.add(cursor.getString(0));
		}
		cursor.close();
		return result.toString();
	}


	/**
	 * Caches the token the app's authenticator hands out for the stored password, forgetting the one cached before, as the Account
	 * Manager does when the password changes.
	 */
	public static void cacheAuthToken(Application app, Account account)
	{
		AccountManager accountManager = AccountManager.get(app);
		accountManager.setAuthToken(account, "password:", null);
		accountManager.setAuthToken(account, "password:",
			new AccountAuthenticator(app).getAuthToken(null, account, "password:", null).getString(AccountManager.KEY_AUTHTOKEN));
	}


	/**
	 * Starts a sync through the binder the sync service hands out, as the system, waits for its end and returns its result.
	 */
	public static SyncResult sync(Class<? extends Service> service, String authority, Account account, Bundle extras) throws Exception
	{
		forgetAdapterOfEarlierApp(service);
		Intent intent = new Intent("android.content.SyncAdapter");
		ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.buildService(service, intent).create().get().onBind(intent));
		CountDownLatch finished = new CountDownLatch(1);
		SyncResult[] result = new SyncResult[1];
		Thread[] thread = new Thread[1];
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
		adapter.startSync(new ISyncContext.Stub()
		{
			@Override
			public void sendHeartbeat()
			{
			}


			@Override
			public void onFinished(SyncResult syncResult)
			{
				result[0] = syncResult;
				// the sync thread reports before it leaves the adapter; a sync started before that would be refused as already running
				thread[0] = Thread.currentThread();
				finished.countDown();
			}
		}, authority, account, extras);
		ShadowBinder.reset();
		for (int i = 0; !finished.await(10, TimeUnit.MILLISECONDS); ++i)
		{
			assertTrue("the sync did not end", i < 12000);
			// the account service binding arrives on the main thread
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (thread[0] != Thread.currentThread())
		{
			thread[0].join();
		}
		return result[0];
	}


	/**
	 * The sync services keep their adapter in a static field for the life of the process. Each test's app is a new process, so an adapter
	 * made for the app of an earlier test is dropped.
	 */
	private static void forgetAdapterOfEarlierApp(Class<? extends Service> service) throws IllegalAccessException
	{
		for (Field field : service.getDeclaredFields())
		{
			if (Modifier.isStatic(field.getModifiers()) && AbstractThreadedSyncAdapter.class.isAssignableFrom(field.getType()))
			{
				field.setAccessible(true);
				AbstractThreadedSyncAdapter adapter = (AbstractThreadedSyncAdapter) field.get(null);
				if (adapter != null && adapter.getContext() != RuntimeEnvironment.getApplication())
				{
					field.set(null, null);
				}
			}
		}
	}
}
