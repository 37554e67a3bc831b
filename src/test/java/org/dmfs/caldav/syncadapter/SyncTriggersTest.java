/*
 * Checks two ways the app requests automatic syncs of calendar accounts: a screen-on broadcast
 * while SyncTriggerHelperService exists, and a broadcast to AutoSyncBroadcastReceiver. setUp adds
 * two accounts of the app's type, alice and bob, both set to sync calendars automatically. Each
 * test then sets one of them apart through user data or a periodic sync and asserts that only
 * alice gets a sync request with REQUESTAUTOSYNC set.
 */
package org.dmfs.caldav.syncadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;

import org.dmfs.carddav.lib.StringResourceIds;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;


/**
 * The automatic sync triggers of the calendar accounts: the screen-on receiver that {@link SyncTriggerHelperService} keeps registered, and
 * the auto-sync alarm's {@link AutoSyncBroadcastReceiver}.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTriggersTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private Account alice;
	private Account bob;


	@Before
	public void setUp()
	{
		alice = new Account("alice", app.getString(StringResourceIds.account_type));
		bob = new Account("bob", alice.type);
		for (Account account : new Account[] { alice, bob })
		{
			AccountManager.get(app).addAccountExplicitly(account, null, null);
			ContentResolver.setSyncAutomatically(account, CalendarContract.AUTHORITY, true);
		}
	}


	@Test
	public void screenOnSyncsTheAccountsThatAskForIt() throws Exception
	{
		// Only alice opts in to a sync on screen-on; bob has no such user data and must get no
		// request.
		AccountManager.get(app).setUserData(alice, "sync_on_display_on", "true");
		// Creating the service registers the screen-on receiver; destroying it at the end must
		// unregister it.
		ServiceController<SyncTriggerHelperService> service = Robolectric.buildService(SyncTriggerHelperService.class).create();

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		// The request can come after the looper is idle, so the loop polls every 10 ms up to 500
		// times, about five seconds; passing true makes getStatus create an empty status, so
		// syncRequests reads 0 before any request.
		for (int i = 0; ShadowContentResolver.getStatus(alice, CalendarContract.AUTHORITY, true).syncRequests == 0; ++i)
		{
			assertTrue("no sync requested", i < 500);
			Thread.sleep(10);
		}
		assertTrue(ShadowContentResolver.getStatus(alice, CalendarContract.AUTHORITY).syncExtras.getBoolean("REQUESTAUTOSYNC"));
		assertEquals(0, ShadowContentResolver.getStatus(bob, CalendarContract.AUTHORITY, true).syncRequests);

		service.destroy();
		// After destroy no receiver is left for ACTION_SCREEN_ON.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).isEmpty());
	}


	@Test
	public void autoSyncAlarmSyncsAccountsWithoutSchedule()
	{
		// bob gets a periodic sync of 3600 seconds, so the alarm must pass him over and request a
		// sync only for alice, who has no schedule.
		ContentResolver.addPeriodicSync(bob, CalendarContract.AUTHORITY, new Bundle(), 3600);

		app.sendBroadcast(new Intent(app, AutoSyncBroadcastReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();

		// Exactly one request for alice, carrying the REQUESTAUTOSYNC extra checked next.
		assertEquals(1, ShadowContentResolver.getStatus(alice, CalendarContract.AUTHORITY, true).syncRequests);
		assertTrue(ShadowContentResolver.getStatus(alice, CalendarContract.AUTHORITY).syncExtras.getBoolean("REQUESTAUTOSYNC"));
		assertEquals(0, ShadowContentResolver.getStatus(bob, CalendarContract.AUTHORITY, true).syncRequests);
	}
}
