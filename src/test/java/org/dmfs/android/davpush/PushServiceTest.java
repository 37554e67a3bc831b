/*
 * Exercises DAV push against a Radicale server with PushServerStub in front of it. setUp starts
 * both servers, creates a PushService through Robolectric and answers the app's binds for the
 * subscribe action with that service's binder; it also registers the account. The tests cover
 * three things: subscribing during a calendar sync and the sync a push then requests, keeping only
 * topics the server still advertises, and forgetting a removed account's registration. Intents
 * that receivers start reach the service only through runStartedService, and await polls
 * conditions that are met on other threads. tearDown closes both servers after each test.
 */
package org.dmfs.android.davpush;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;

import davpush.PushServerStub;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.dmfs.android.authenticator.secrets.UserCredentialsSecret;
import org.dmfs.android.davpush.client.PushClient;
import org.dmfs.android.davpush.client.TransportSettings;
import org.dmfs.caldav.syncadapter.SyncService;
import org.dmfs.carddav.lib.StringResourceIds;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;

import testsupport.Radicale;
import testsupport.SyncHost;


/**
 * DAV push: the calendar sync subscribes its collection's topic through {@link PushService} at the push server stand-in (in front of
 * Radicale, which has no push), a GCM message through {@link PushReceiver} requests a sync, and {@link AccountsChangedReceiver} makes the
 * service forget removed accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest
{
	private final static String AUTHORITY = CalendarContract.AUTHORITY;

	private Radicale radicale;
	private PushServerStub pushServer;
	private Application app;
	private Account account;
	private ServiceController<PushService> pushService;


	@Before
	public void setUp() throws Exception
	{
		radicale = Radicale.start("alice", "secret");
		radicale.createCalendar("alice", "work", "Work", "#FF0000FF", "VEVENT");
		// PushServerStub is started on Radicale's URL, and the account and calendar below use the
		// stub's URL so sync traffic goes through it.
		pushServer = PushServerStub.start(radicale.url(), "4711");
		app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("org.dmfs.intent.PUSH_SUBSCRIBE").setPackage(app.getPackageName());
		pushService = Robolectric.buildService(PushService.class, intent).create();
		// Binds for this intent get the binder of the service built above, so every client in the
		// app talks to that one instance.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, PushService.class),
			pushService.get().onBind(intent));
		account = new Account("alice", app.getString(StringResourceIds.account_type));
		// Every test starts with this account in AccountManager; the removal test relies on it
		// being there.
		AccountManager.get(app).addAccountExplicitly(account, null, null);
	}


	@After
	public void tearDown() throws Exception
	{
		pushServer.close();
		radicale.close();
	}


	@Test
	public void syncSubscribesTopicAndPushMessageRequestsSync() throws Exception
	{
		// Makes the stub announce topic t-work for the work collection's path, which the sync is
		// then expected to subscribe.
		pushServer.advertise("/alice/work/", "t-work");
		SyncHost.installCalendarProvider(app);
		SyncHost.bindAccountService(app);
		AccountManager accountManager = AccountManager.get(app);
		// The password is stored in UserCredentialsSecret's string form. HOST and URL point at the
		// stub, and enable_push is set to "true" for this account.
		accountManager.setPassword(account, new UserCredentialsSecret(app, "alice", "secret", null).toString());
		accountManager.setUserData(account, "HOST", pushServer.url());
		accountManager.setUserData(account, "URL", pushServer.url() + "alice/work/");
		accountManager.setUserData(account, "USER", "alice");
		accountManager.setUserData(account, "enable_push", "true");
		SyncHost.cacheAuthToken(app, account);
		SyncHost.addCalendar(app, account, pushServer.url() + "alice/work/");

		// Runs one calendar sync through SyncHost; the topic registration must already exist when
		// it returns.
		SyncHost.sync(SyncService.class, AUTHORITY, account, new Bundle());

		// the subscription carries the topic and the GCM registration id, which GCM delivers the server's message to
		assertNotNull(pushServer.registration("t-work"));
		// The sync-request count is read before the push, so the wait below detects a new request
		// rather than one made earlier.
		int syncRequests = ShadowContentResolver.getStatus(account, AUTHORITY).syncRequests;
		// push returns true once the stub has sent the message for the topic. Draining the looper
		// lets the receiver handle it and start the service, and runStartedService then delivers
		// that intent.
		assertTrue(pushServer.push("t-work"));
		shadowOf(Looper.getMainLooper()).idle();
		runStartedService();
		// The request arrives from another thread, so the count is polled. Its extras must be ones
		// PushClient recognises as a push trigger, which tells this sync apart from an ordinary
		// one.
		await(() -> ShadowContentResolver.getStatus(account, AUTHORITY).syncRequests > syncRequests);
		assertTrue(PushClient.isPushTrigger(ShadowContentResolver.getStatus(account, AUTHORITY).syncExtras));
	}


	@Test
	public void invalidTopicsAreDropped() throws Exception
	{
		pushServer.advertise("/alice/work/", "t-work");
		PushClient client = new PushClient(app, account, AUTHORITY);
		// Drains pending main-thread work from the client's construction before any topic is
		// subscribed.
		shadowOf(Looper.getMainLooper()).idle();
		// Two topics are recorded locally, but the stub advertises only t-work. The following
		// subscribe call targets the stub's subscribe URL for any transport, with a no-op HTTP
		// client hook, and its outcome is checked below.
		client.subscribe("t-work", "1");
		client.subscribe("t-gone", "2");
		client.subscribe(Collections.singletonMap(TransportSettings.ANY_TRANSPORT, new TransportSettings()), URI.create(pushServer.subscribeUrl()),
			null, null, httpClient -> {
			});

		assertNotNull(pushServer.registration("t-work"));
		// Reads the saved subscription file as UTF-8. The assertion message is the file's content,
		// so a failure shows what was stored.
		String subscriptions = new String(Files.readAllBytes(new File(app.getFilesDir(), "com.davpush.subscriptions.xml").toPath()), "UTF-8");
		assertTrue(subscriptions, subscriptions.contains("t-work"));
		assertFalse(subscriptions, subscriptions.contains("t-gone"));
	}


	@Test
	public void removedAccountIsForgotten() throws Exception
	{
		PushClient client = new PushClient(app, account, AUTHORITY);
		shadowOf(Looper.getMainLooper()).idle();
		client.subscribe("t-work", "1");
		// Subscribing gives the account a registration id, which the removal must clear.
		assertNotNull(client.getRegistrationId(account));

		// The account is removed and the accounts-changed broadcast sent by hand, then the looper
		// is drained so AccountsChangedReceiver can start the service.
		AccountManager.get(app).removeAccountExplicitly(account);
		app.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		runStartedService();

		// Polled, since the registration may be cleared only after startCommand returns.
		await(() -> client.getRegistrationId(account) == null);
	}


	/**
	 * Hands the intent a receiver started the service with to the service, as the host does.
	 */
	private void runStartedService()
	{
		// Skips started-service intents aimed at other components until one targets PushService.
		// If none does, getNextStartedService returns null and reading its component throws a
		// NullPointerException.
		Intent started = shadowOf(app).getNextStartedService();
		while (!new ComponentName(app, PushService.class).equals(started.getComponent()))
		{
			started = shadowOf(app).getNextStartedService();
		}
		// Delivers the found intent through onStartCommand with flags 0 and start id 1.
		pushService.withIntent(started).startCommand(0, 1);
	}


	private static void await(BooleanSupplier condition) throws InterruptedException
	{
		// Checks the condition, then sleeps 10 ms and drains the main looper. After 1000 unmet
		// checks, about 10 seconds, the assertion fails with "timed out".
		for (int i = 0; !condition.getAsBoolean(); ++i)
		{
			assertTrue("timed out", i < 1000);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
