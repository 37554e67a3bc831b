package org.dmfs.carddav.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;
import android.widget.EditText;

import com.taltevel.smoothsetup.SmoothUpdateAuthDispatchActivity;

import org.dmfs.android.authenticator.secrets.UserCredentialsSecret;
import org.dmfs.caldav.syncadapter.SyncService;
import org.dmfs.carddav.lib.ViewIds;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Launcher;
import testsupport.Radicale;
import testsupport.SyncHost;


/**
 * Password re-entry after the server refused the stored password, opened from the sync's notification, and the removal of an account.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordQueryTest
{
	private Radicale radicale;
	private Application app;
	private Account account;
	private AccountManager accountManager;


	@Before
	public void setUp() throws Exception
	{
		radicale = Radicale.start("carol", "secret");
		radicale.createCalendar("carol", "work", "Work", "#FF0000FF", "VEVENT");
		app = RuntimeEnvironment.getApplication();
		SyncHost.installCalendarProvider(app);
		SyncHost.bindAccountService(app);

		// an account whose stored password the server no longer takes
		Bundle userData = new Bundle();
		userData.putString("HOST", radicale.url());
		userData.putString("URL", radicale.url() + "carol/");
		userData.putString("USER", "carol");
		// Radicale answers an OPTIONS request without credentials, so the password screens' login check sends them up front
		userData.putString("PREEMPTIVEAUTH", "true");
		account = SyncHost.addAccount(app, "carol", "stale", userData);
		accountManager = AccountManager.get(app);
		SyncHost.addCalendar(app, account, radicale.url() + "carol/work/");
	}


	@After
	public void tearDown() throws Exception
	{
		radicale.close();
	}


	@Test
	public void theNotificationOfAFailedSyncOpensThePasswordScreenThatStoresTheNewPassword() throws Exception
	{
		sync();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getNotification(78979);
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		// the notification opens the dispatch activity, which opens the password screen for a password account
		assertEquals(SmoothUpdateAuthDispatchActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		intent = shadowOf(Robolectric.buildActivity(SmoothUpdateAuthDispatchActivity.class, intent).setup().get()).getNextStartedActivity();
		assertEquals(com.taltevel.android.core.PasswordQueryActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

		com.taltevel.android.core.PasswordQueryActivity screen = Robolectric.buildActivity(com.taltevel.android.core.PasswordQueryActivity.class, intent)
			.setup().get();
		// a wrong password is refused and not stored
		submit(screen, "wrong");
		assertFalse(screen.isFinishing());
		assertNotNull(ShadowDialog.getLatestDialog());
		assertEquals("stale", storedPassword());

		submit(screen, "secret");
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("secret", storedPassword());

		notifications.cancelAll();
		assertFalse(sync().hasError());
		assertNull(shadowOf(notifications).getNotification(78979));
	}


	@Test
	public void anEmptyPasswordIsRefused() throws Exception
	{
		Intent intent = new Intent(app, PasswordQueryActivity.class).putExtra("account", account);
		PasswordQueryActivity screen = Robolectric.buildActivity(PasswordQueryActivity.class, intent).setup().get();
		submit(screen, "");
		assertFalse(screen.isFinishing());
		assertNotNull(ShadowDialog.getLatestDialog());
		assertEquals("stale", storedPassword());
	}


	@Test
	public void removeAccountEntryRemovesTheAccountOnlyAfterConfirmation() throws Exception
	{
		// the launcher's "Remove account" entry, through the account list
		Intent intent = Launcher.pickAccount("account_delete", account);
		DeleteAccountActivity cancelled = Robolectric.buildActivity(DeleteAccountActivity.class, intent).setup().get();
		cancelled.findViewById(org.dmfs.carddav.lib.R.id.cancel_button).performClick();
		assertTrue(cancelled.isFinishing());
		assertEquals(1, accountManager.getAccountsByType(account.type).length);

		DeleteAccountActivity confirmed = Robolectric.buildActivity(DeleteAccountActivity.class, intent).setup().get();
		confirmed.findViewById(org.dmfs.carddav.lib.R.id.ok_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(confirmed.isFinishing());
		assertEquals(0, accountManager.getAccountsByType(account.type).length);
	}


	private String storedPassword()
	{
		UserCredentialsSecret secret = new UserCredentialsSecret(accountManager.getPassword(account));
		secret.unlock(app);
		return secret.getPassword();
	}


	/**
	 * Enters the password, clicks OK and waits for the check against the server.
	 */
	private static void submit(PasswordQuery screen, String password) throws Exception
	{
		((EditText) screen.findViewById(ViewIds.password_edit)).setText(password);
		screen.findViewById(org.dmfs.carddav.lib.R.id.ok_button).performClick();
		for (int i = 0; screen.authThread != null; ++i)
		{
			assertTrue("the check did not end", i < 3000);
			Thread.sleep(10);
			// the account service binding and the result arrive on the main thread
			shadowOf(Looper.getMainLooper()).idle();
		}
	}


	/**
	 * Runs a calendar sync through the binder of the sync service, as the host does, and returns its result.
	 */
	private SyncResult sync() throws Exception
	{
		// the host forgets the cached token when the password changes
		SyncHost.cacheAuthToken(app, account);
		return SyncHost.sync(SyncService.class, CalendarContract.AUTHORITY, account, new Bundle());
	}
}
