package org.dmfs.carddav.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;

import app.calendar.entity.CalendarManager;

import com.android.providers.calendar.CalendarProviderStub;

import org.dmfs.caldav.syncadapter.CalDavSyncAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import testsupport.Radicale;
import testsupport.SyncHost;


/**
 * The sync against a server with a self-signed certificate posts a notification that opens {@link AcceptCertificateActivity}: declining
 * leaves the sync failing, accepting lets the next sync through.
 */
@RunWith(RobolectricTestRunner.class)
public class AcceptCertificateActivityTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private Account account;


	@Test
	public void acceptedCertificateLetsTheSyncThrough() throws Exception
	{
		// the sync's HTTP client hands the socket factory the reverse-resolved name of 127.0.0.1, so the certificate names both
		try (Radicale radicale = Radicale.startTls("alice", "secret", Radicale.selfSigned("CN=127.0.0.1", "san=ip:127.0.0.1,dns:localhost")))
		{
			radicale.createCalendar("alice", "work", "Work", "#FF0000FF", "VEVENT");
			setUpAccount(radicale.url());

			// declined: the certificate is not stored and the next sync fails again
			Intent notified = sync();
			dialog(notified).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			assertEquals(notified.getData(), sync().getData());

			// accepted: the next sync reaches the server
			dialog(notified).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertNull(sync());
			assertTrue(AccountManager.get(app).getUserData(account, "last_successfull_sync") != null);
		}
	}


	private void setUpAccount(String url) throws Exception
	{
		Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
		SyncHost.bindAccountService(app);
		Bundle userData = new Bundle();
		userData.putString("HOST", url);
		userData.putString("URL", url + "alice/work/");
		account = SyncHost.addAccount(app, "alice", "secret", userData);
		CalendarManager calendars = new CalendarManager(app, account.name, account.type);
		calendars.insertCalendarWithOptions("Work", "caldav" + url.substring(4) + "alice/work/", 0xff0000ff, true, false);
		calendars.flushBatches();
		ContentResolver.setIsSyncable(account, CalendarContract.AUTHORITY, 1);
		ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] { new SyncAdapterType(CalendarContract.AUTHORITY, account.type, true, true) });
	}


	/**
	 * Runs a calendar sync on a worker thread, as the sync framework does, and returns the intent of the certificate notification, if any.
	 */
	private Intent sync() throws Exception
	{
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		notifications.cancelAll();
		Thread sync = new Thread(() -> new CalDavSyncAdapter(app, true).onPerformSync(account, new Bundle(), CalendarContract.AUTHORITY,
			app.getContentResolver().acquireContentProviderClient(CalendarContract.AUTHORITY), new SyncResult()));
		sync.start();
		while (sync.isAlive())
		{
			shadowOf(Looper.getMainLooper()).idle();
			sync.join(10);
		}
		Notification notification = shadowOf(notifications).getNotification(78979);
		return notification == null ? null : shadowOf(notification.contentIntent).getSavedIntent();
	}


	/**
	 * Opens the activity the notification names and returns its dialog.
	 */
	private AlertDialog dialog(Intent intent)
	{
		intent.setComponent(app.getPackageManager().resolveActivity(intent, 0).activityInfo.getComponentName());
		Robolectric.buildActivity(AcceptCertificateActivity.class, intent).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("127.0.0.1"));
		return dialog;
	}
}
