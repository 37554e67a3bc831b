/*
 * Covers webcal subscriptions end to end. setUp starts a JDK HttpServer on a loopback port that
 * serves a temporary .ics file, registers CalendarProviderStub both with the content resolver and
 * with the package manager, and declares a sync adapter for the calendar authority.
 * subscribeAndSync opens WebCalAuthenticatorActivity from a webcal link, confirms the feed,
 * answers the real MultiselectActivity, and checks the account, its "URL" user data and the
 * calendar row. It then syncs through SyncService, rewrites the feed, moves last_head back, and
 * syncs again to see the change. invalidAddress enters bad and empty addresses and checks the
 * inline error, the dialog, and that nothing is started or created.
 */
package org.dmfs.caldav.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.app.Activity;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProviderStub;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.dmfs.caldav.lib.StringResources;
import org.dmfs.caldav.lib.ViewIds;
import org.dmfs.caldav.syncadapter.SyncService;
import org.dmfs.dialogtoolbox.activities.MultiselectActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import testsupport.SyncHost;


/**
 * Subscribes to an ics feed served on 127.0.0.1 through {@link WebCalAuthenticatorActivity} and syncs it through the sync adapter of
 * {@link SyncService} into the calendar provider stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WebCalAuthenticatorActivityTest
{
	/**
	 * DAY is tomorrow's date as yyyyMMdd: one day is 86,400,000 ms added to the current time. It
	 * is computed once at class load and formatted in the default time zone, while the feed's
	 * times use UTC.
	 */
	private final static String DAY = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L));

	private HttpServer server;
	private File feed;
	private Application app;
	private Account account;


	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		feed = File.createTempFile("feed", ".ics");
		// Port 0 lets the system pick a free port, which the test later reads back from
		// server.getAddress().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler reads the file on every request, so a later write changes the next response
		// without restarting the server.
		server.createContext("/feed.ics", exchange -> {
			byte[] body = Files.readAllBytes(feed.toPath());
			exchange.getResponseHeaders().set("Content-Type", "text/calendar");
			// The ETag is derived from Arrays.hashCode of the body, so rewriting the feed with
			// different content will almost certainly change the tag.
			exchange.getResponseHeaders().set("ETag", "\"" + Arrays.hashCode(body) + "\"");
			// For HEAD, a length of -1 tells HttpServer that no body follows; for GET, the exact
			// length is sent.
			exchange.sendResponseHeaders(200, "HEAD".equals(exchange.getRequestMethod()) ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				// The body is skipped for HEAD, but the stream is still closed by
				// try-with-resources, which ends the exchange.
				if (!"HEAD".equals(exchange.getRequestMethod()))
				{
					out.write(body);
				}
			}
		});
		server.start();
		// This makes the provider reachable through the content resolver, and the ProviderInfo
		// that follows lists it in the package manager under the calendar package.
		Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
		// the host's calendar provider
		ProviderInfo provider = new ProviderInfo();
		provider.authority = CalendarContract.AUTHORITY;
		provider.packageName = "com.android.providers.calendar";
		provider.name = CalendarProviderStub.class.getName();
		provider.nonLocalizedLabel = "Calendar";
		shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
		SyncHost.bindAccountService(app);
		// Per the SyncAdapterType constructor, the two true values mark the adapter as
		// user-visible and as supporting uploads.
		ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] { new SyncAdapterType(CalendarContract.AUTHORITY,
			app.getString(StringResources.account_type), true, true) });
	}


	@After
	public void tearDown()
	{
		server.stop(0);
		feed.delete();
	}


	@Test
	public void subscribeAndSync() throws Exception
	{
		// The feed holds two events: "Standup", which recurs daily for 5 occurrences, and
		// "Review", a single event; both fall on DAY.
		write("BEGIN:VEVENT\r\nUID:standup\r\nDTSTAMP:20240101T000000Z\r\nDTSTART:" + DAY + "T090000Z\r\nDTEND:" + DAY
			+ "T091500Z\r\nRRULE:FREQ=DAILY;COUNT=5\r\nSUMMARY:Standup\r\nEND:VEVENT\r\nBEGIN:VEVENT\r\nUID:review\r\nDTSTAMP:20240101T000000Z\r\n"
			+ "DTSTART:" + DAY + "T140000Z\r\nDTEND:" + DAY + "T150000Z\r\nSUMMARY:Review\r\nEND:VEVENT\r\n");
		String url = "webcal://127.0.0.1:" + server.getAddress().getPort() + "/feed.ics";

		// the system opens the screen for a webcal link; the user confirms and keeps the calendar the screen found
		WebCalAuthenticatorActivity activity = Robolectric.buildActivity(WebCalAuthenticatorActivity.class,
			new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
		// The screen copies the webcal link from the intent into the server field.
		assertEquals(url, ((EditText) activity.findViewById(ViewIds.server)).getText().toString());
		// Clicking OK starts loginThread, which fetches the feed. After the join, idling delivers
		// the result, and the screen then starts MultiselectActivity.
		activity.findViewById(ViewIds.ok_button).performClick();
		activity.loginThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		Intent select = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MultiselectActivity.class.getName(), select.getComponent().getClassName());
		// The single offered name, "Team", comes from the feed's X-WR-CALNAME.
		assertEquals("[Team]", select.getStringArrayListExtra("names").toString());
		// Here the real MultiselectActivity is built and its Next button clicked, and its own
		// result code and intent are passed back.
		MultiselectActivity selection = Robolectric.buildActivity(MultiselectActivity.class, select).setup().get();
		selection.findViewById(org.dmfs.carddav.lib.ViewIds.multiselect_activity_next).performClick();
		shadowOf(activity).receiveResult(select, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		// The subscription account is named by the "subscriptions" string resource and uses the
		// app's account type.
		account = new Account(app.getString(StringResources.subscriptions), app.getString(StringResources.account_type));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(Arrays.asList(account), Arrays.asList(AccountManager.get(app).getAccountsByType(account.type)));
		assertEquals(url, AccountManager.get(app).getUserData(account, "URL"));
		Cursor cursor = app.getContentResolver().query(Calendars.CONTENT_URI, new String[] { Calendars._SYNC_ID, Calendars.NAME }, null, null, null);
		assertTrue(cursor.moveToFirst());
		// The calendar's _SYNC_ID is the webcal URL itself, and its NAME is the feed name.
		assertEquals(url + " Team", cursor.getString(0) + " " + cursor.getString(1));
		cursor.close();

		SyncHost.sync(SyncService.class, CalendarContract.AUTHORITY, account, new Bundle());
		// Titles are sorted, deleted rows are left out, and the stored rule for "Standup" includes
		// WKST=MO, which the feed itself does not state.
		assertEquals("[Review, Standup FREQ=DAILY;COUNT=5;WKST=MO]", events());

		// the feed changes: one event moves, the other goes
		write("BEGIN:VEVENT\r\nUID:review\r\nDTSTAMP:20240102T000000Z\r\nDTSTART:" + DAY + "T160000Z\r\nDTEND:" + DAY
			+ "T170000Z\r\nSUMMARY:Review moved\r\nEND:VEVENT\r\n");
		// a minute passes: the feed is checked again
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("WebCalDatabase.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// The row in the webcals table keeps last_head in milliseconds; moving it back by 60000
		// without waiting is what makes the next sync treat the feed as due for another check.
		db.execSQL("UPDATE webcals SET last_head = last_head - ?", new Object[] { 60000 });
		db.close();
		SyncHost.sync(SyncService.class, CalendarContract.AUTHORITY, account, new Bundle());
		// After the second sync, "Standup" no longer counts as a live event, and "Review" appears
		// only under its new title.
		assertEquals("[Review moved]", events());
	}


	@Test
	public void invalidAddress() throws Exception
	{
		// the account chooser's setup intent for a webcal provider reaches the screen
		Intent setup = new Intent("org.dmfs.authenticator.action.SETUP_ACCOUNT", Uri.parse("webcal:")).setPackage(app.getPackageName());
		// This checks that the manifest sends SETUP_ACCOUNT with a bare "webcal:" URI to
		// WebCalAuthenticatorActivity.
		assertEquals(WebCalAuthenticatorActivity.class.getName(), app.getPackageManager().resolveActivity(setup, 0).activityInfo.name);
		WebCalAuthenticatorActivity activity = Robolectric.buildActivity(WebCalAuthenticatorActivity.class, setup).setup().get();
		TextView error = activity.findViewById(ViewIds.server_url_error);

		((EditText) activity.findViewById(ViewIds.server)).setText("no address!");
		// The test advances the main looper clock by two seconds before checking, so the address
		// check is expected to run after a delay rather than on each keystroke.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(app.getString(StringResources.error_invalid_address), error.getText().toString());
		// With an invalid address, OK shows the dlg_invalid_address dialog instead of starting a
		// fetch.
		activity.findViewById(ViewIds.ok_button).performClick();
		assertEquals(app.getString(StringResources.dlg_invalid_address), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Resetting ensures that the next getLatestAlertDialog cannot return the first dialog
		// again.
		ShadowAlertDialog.reset();
		((EditText) activity.findViewById(ViewIds.server)).setText("");
		// An empty field is rejected in the same way as the malformed one.
		activity.findViewById(ViewIds.ok_button).performClick();
		assertEquals(app.getString(StringResources.dlg_invalid_address), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A null loginThread shows that neither attempt started a fetch.
		assertEquals(null, activity.loginThread);
		assertEquals(0, AccountManager.get(app).getAccounts().length);
	}


	private void write(String events) throws Exception
	{
		// Wraps the given VEVENTs in a VCALENDAR with CRLF line endings; X-WR-CALNAME makes "Team"
		// the calendar's name.
		Files.write(feed.toPath(), ("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\nX-WR-CALNAME:Team\r\n" + events + "END:VCALENDAR\r\n")
			.getBytes(StandardCharsets.UTF_8));
	}


	/**
	 * Returns the events that are not deleted, as title and rule, sorted.
	 */
	private String events()
	{
		List<String> result = new ArrayList<>();
		// Only rows with DELETED=0 are read, ordered by title, so rows that a sync only marked as
		// deleted are left out.
		Cursor cursor = app.getContentResolver().query(Events.CONTENT_URI, new String[] { Events.TITLE, Events.RRULE }, Events.DELETED + "=0", null,
			Events.TITLE);
		while (cursor.moveToNext())
		{
			// An event without a rule shows only its title, for example "Review"; one with a rule
			// shows "title rule".
			result.add(cursor.getString(0) + (cursor.isNull(1) ? "" : " " + cursor.getString(1)));
		}
		cursor.close();
		return result.toString();
	}
}
