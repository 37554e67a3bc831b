/*
 * Runs the calendar sync adapter of SyncService against a local Radicale server and checks the
 * calendar provider and the server after each round. Each test gets a fresh server with one
 * account alice and one event collection. setUp stores the account's user data and one calendar
 * row pointing at that collection before any sync. Tests change one side, server objects through
 * put and request or local rows through the ContentResolver, then call SyncHost.sync and compare
 * the other side. The helpers read back event titles, event ids and calendar ids from the
 * provider.
 */
package org.dmfs.caldav.syncadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Radicale;
import testsupport.SyncHost;


/**
 * Calendar sync through the sync adapter of {@link SyncService}, as the host starts it, between Radicale and the calendar provider stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest
{
	/**
	 * The day after now, as yyyyMMdd in the JVM's default time zone; adding 86400000 ms (24 × 60 ×
	 * 60 × 1000) keeps every event of the tests in the future.
	 */
	private final static String DAY = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L));

	private Radicale radicale;
	private Application app;
	private Account account;


	@Before
	public void setUp() throws Exception
	{
		// Each test starts its own server with these credentials and tearDown closes it, so no
		// server state carries over between tests.
		radicale = Radicale.start("alice", "secret");
		// The collection is created with color "#FF0000FF" and holds only VEVENT components.
		radicale.createCalendar("alice", "work", "Work", "#FF0000FF", "VEVENT");
		app = RuntimeEnvironment.getApplication();
		// The provider and the account service are installed before addAccount and addCalendar,
		// which write through them.
		SyncHost.installCalendarProvider(app);
		SyncHost.bindAccountService(app);

		// the account and its calendar as the setup screens store them
		Bundle userData = new Bundle();
		userData.putString("HOST", radicale.url());
		userData.putString("URL", radicale.url() + "alice/work/");
		userData.putString("USER", "alice");
		userData.putString("RO", "false");
		account = SyncHost.addAccount(app, "alice", "secret", userData);
		// This calendar row is what the sync adapter fills; without it the first sync of a test
		// would have no local calendar for the collection.
		SyncHost.addCalendar(app, account, radicale.url() + "alice/work/");
	}


	@After
	public void tearDown() throws Exception
	{
		radicale.close();
	}


	@Test
	public void eventsAreSyncedBothWays() throws Exception
	{
		// The standup object holds a daily series of five and an override whose RECURRENCE-ID is
		// the first occurrence, moved from 09:00 to 10:00; both share UID standup, so they are one
		// server resource.
		put("standup.ics", "BEGIN:VEVENT\r\nUID:standup\r\nDTSTAMP:20240101T000000Z\r\nDTSTART:" + DAY + "T090000Z\r\nDTEND:" + DAY
			+ "T091500Z\r\nRRULE:FREQ=DAILY;COUNT=5\r\nSUMMARY:Standup\r\nEND:VEVENT\r\nBEGIN:VEVENT\r\nUID:standup\r\nDTSTAMP:20240101T000000Z\r\n"
			+ "RECURRENCE-ID:" + DAY + "T090000Z\r\nDTSTART:" + DAY + "T100000Z\r\nDTEND:" + DAY + "T101500Z\r\nSUMMARY:Standup moved\r\nEND:VEVENT\r\n");
		// The review event carries an organizer, one attendee and a display alarm 15 minutes
		// before start, which the asserts below read back as a reminder row and an attendee row.
		put("review.ics", "BEGIN:VEVENT\r\nUID:review\r\nDTSTAMP:20240101T000000Z\r\nDTSTART:" + DAY + "T140000Z\r\nDTEND:" + DAY
			+ "T150000Z\r\nSUMMARY:Review\r\nORGANIZER:mailto:alice@example.com\r\nATTENDEE;CN=Bob;PARTSTAT=ACCEPTED:mailto:bob@example.com\r\n"
			+ "BEGIN:VALARM\r\nACTION:DISPLAY\r\nDESCRIPTION:Review\r\nTRIGGER:-PT15M\r\nEND:VALARM\r\nEND:VEVENT\r\n");

		SyncHost.sync(SyncService.class, CalendarContract.AUTHORITY, account, new Bundle());
		// events() sorts by title, so the list reads: Review with no rule; the master with its
		// rule, to which the adapter has added WKST=MO; and the override, marked exception because
		// its ORIGINAL_SYNC_ID is set.
		assertEquals("[Review, Standup FREQ=DAILY;COUNT=5;WKST=MO, Standup moved exception]", events());
		long review = eventId("Review");
		// TRIGGER:-PT15M must become a reminder row of 15 minutes for the review event.
		assertEquals("[15]", SyncHost.column(app, Reminders.CONTENT_URI, Reminders.MINUTES, "event_id=" + review, null));
		assertTrue(SyncHost.column(app, Attendees.CONTENT_URI, Attendees.ATTENDEE_EMAIL, "event_id=" + review, null).contains("bob@example.com"));

		// a local insert, change and delete
		ContentResolver resolver = app.getContentResolver();
		ContentValues lunch = new ContentValues();
		// calendarIds() orders by _id, so index 0 is the calendar added in setUp.
		lunch.put(Events.CALENDAR_ID, calendarIds().get(0));
		lunch.put(Events.TITLE, "Lunch");
		// The X in the pattern accepts the trailing Z, so the time is parsed as UTC whatever the
		// default zone is.
		lunch.put(Events.DTSTART, new SimpleDateFormat("yyyyMMdd'T'HHmmssX", Locale.US).parse(DAY + "T120000Z").getTime());
		lunch.put(Events.DTEND, new SimpleDateFormat("yyyyMMdd'T'HHmmssX", Locale.US).parse(DAY + "T130000Z").getTime());
		lunch.put(Events.EVENT_TIMEZONE, "UTC");
		resolver.insert(Events.CONTENT_URI, lunch);
		ContentValues title = new ContentValues();
		title.put(Events.TITLE, "Code review");
		resolver.update(ContentUris.withAppendedId(Events.CONTENT_URI, review), title, null, null);
		// eventId skips exceptions, so this deletes the standup master; the checks below expect
		// the override to go with it and the server resource to be gone.
		resolver.delete(ContentUris.withAppendedId(Events.CONTENT_URI, eventId("Standup")), null, null);

		SyncHost.sync(SyncService.class, CalendarContract.AUTHORITY, account, new Bundle());
		String calendar = radicale.request("alice", "secret", "GET", "alice/work/", null, null);
		assertTrue(calendar, calendar.contains("SUMMARY:Lunch") && calendar.contains("SUMMARY:Code review"));
		// The response text starts with the status, so a 404 prefix shows the server no longer has
		// the standup object.
		assertTrue(radicale.request("alice", "secret", "GET", "alice/work/standup.ics", null, null).startsWith("404"));
		// Deleted standup rows no longer show, Review is now Code review, and Lunch is present.
		assertEquals("[Code review, Lunch]", events());

		// a change and a delete on the server
		put("review.ics", "BEGIN:VEVENT\r\nUID:review\r\nDTSTAMP:20240102T000000Z\r\nDTSTART:" + DAY + "T160000Z\r\nDTEND:" + DAY
			+ "T170000Z\r\nSUMMARY:Review moved\r\nEND:VEVENT\r\n");
		// Lunch was uploaded under a name the adapter chose, so the test finds it by listing the
		// collection with PROPFIND and collecting every href that ends in .ics.
		List<String> hrefs = new ArrayList<>();
		Matcher href = Pattern.compile("href>([^<]*\\.ics)<").matcher(radicale.request("alice", "secret", "PROPFIND", "alice/work/", null, null));
		while (href.find())
		{
			hrefs.add(href.group(1));
		}
		// Removing review leaves only the lunch resource, since the standup one was deleted in the
		// previous round; substring(1) drops the leading slash because request is given paths
		// relative to the server URL.
		hrefs.remove("/alice/work/review.ics");
		radicale.request("alice", "secret", "DELETE", hrefs.get(0).substring(1), null, null);

		SyncHost.sync(SyncService.class, CalendarContract.AUTHORITY, account, new Bundle());
		// The server change turned Code review into Review moved and the server delete removed
		// Lunch, so exactly one event remains.
		assertEquals("[Review moved]", events());
	}


	/**
	 * A reminder four weeks before an event made on the device reaches the server as four weeks before the event, not after it.
	 */
	@Test
	public void localReminderFourWeeksAheadIsUploaded() throws Exception
	{
		ContentValues trip = new ContentValues();
		trip.put(Events.CALENDAR_ID, calendarIds().get(0));
		trip.put(Events.TITLE, "Trip");
		trip.put(Events.DTSTART, new SimpleDateFormat("yyyyMMdd'T'HHmmssX", Locale.US).parse(DAY + "T120000Z").getTime());
		trip.put(Events.DTEND, new SimpleDateFormat("yyyyMMdd'T'HHmmssX", Locale.US).parse(DAY + "T130000Z").getTime());
		trip.put(Events.EVENT_TIMEZONE, "UTC");
		ContentValues reminder = new ContentValues();
		// insert returns the new event's URI, and parseId takes its id for the reminder's
		// event_id.
		reminder.put(Reminders.EVENT_ID, ContentUris.parseId(app.getContentResolver().insert(Events.CONTENT_URI, trip)));
		// 40320 minutes is 28 × 24 × 60, four weeks, so the uploaded alarm must read
		// TRIGGER:-P28D, the minus sign placing it before the start.
		reminder.put(Reminders.MINUTES, 40320);
		reminder.put(Reminders.METHOD, Reminders.METHOD_ALERT);
		app.getContentResolver().insert(Reminders.CONTENT_URI, reminder);

		SyncHost.sync(SyncService.class, CalendarContract.AUTHORITY, account, new Bundle());
		String calendar = radicale.request("alice", "secret", "GET", "alice/work/", null, null);
		assertTrue(calendar, calendar.contains("TRIGGER:-P28D"));
	}


	@Test
	public void collectionSyncAddsAndRemovesCalendars() throws Exception
	{
		radicale.createCalendar("alice", "home", "Home", "#00FF00FF", "VEVENT");
		// Adding home and deleting work on the server means a collection sync must add a local
		// calendar for home and drop the one for work.
		radicale.request("alice", "secret", "DELETE", "alice/work/", null, null);

		Bundle extras = new Bundle();
		// The collection sync is requested through this boolean extra on the sync bundle.
		extras.putBoolean("org.dmfs.SYNC_COLLECTIONS", true);
		SyncHost.sync(SyncService.class, CalendarContract.AUTHORITY, account, extras);

		Cursor cursor = app.getContentResolver().query(Calendars.CONTENT_URI, new String[] { Calendars._SYNC_ID, Calendars.NAME, Calendars.CALENDAR_COLOR },
			null, null, null);
		assertTrue(cursor.moveToFirst());
		// The sync id is "caldav" followed by the server URL without its first four characters,
		// then the collection path.
		assertEquals("caldav" + radicale.url().substring(4) + "alice/home/", cursor.getString(0));
		assertEquals("Home", cursor.getString(1));
		// The server color "#00FF00FF" must arrive as the ARGB int 0xff00ff00, alpha first; getInt
		// returns it as a negative int, equal to the signed constant.
		assertEquals(0xff00ff00, cursor.getInt(2));
		// No second row proves home is the only calendar left, so work was removed.
		assertFalse(cursor.moveToNext());
		cursor.close();
	}


	/**
	 * Returns the events of the account that are not deleted, as title, rule and "exception" for exceptions, sorted.
	 */
	private String events()
	{
		List<String> result = new ArrayList<>();
		// DELETED=0 hides rows that are only flagged as deleted, and ordering by TITLE makes the
		// resulting string stable.
		Cursor cursor = app.getContentResolver().query(Events.CONTENT_URI, new String[] { Events.TITLE, Events.RRULE, Events.ORIGINAL_SYNC_ID },
			Events.DELETED + "=0", null, Events.TITLE);
		while (cursor.moveToNext())
		{
			// A row becomes its title, then a space and the RRULE if set, then " exception" if
			// ORIGINAL_SYNC_ID is set; List.toString joins the rows in brackets, separated by
			// commas.
			result.add(cursor.getString(0) + (cursor.isNull(1) ? "" : " " + cursor.getString(1)) + (cursor.isNull(2) ? "" : " exception"));
		}
		cursor.close();
		return result.toString();
	}


	/**
	 * Looks up the event with this title that is not an exception (ORIGINAL_SYNC_ID IS NULL); with
	 * no match the cursor stays before the first row and getLong throws.
	 */
	private long eventId(String title)
	{
		Cursor cursor = app.getContentResolver().query(Events.CONTENT_URI, new String[] { Events._ID }, Events.TITLE + "=? AND "
			+ Events.ORIGINAL_SYNC_ID + " IS NULL", new String[] { title }, null);
		cursor.moveToFirst();
		long id = cursor.getLong(0);
		cursor.close();
		return id;
	}


	/**
	 * Returns the _id of every calendar row, in ascending order.
	 */
	private List<Long> calendarIds()
	{
		List<Long> result = new ArrayList<>();
		Cursor cursor = app.getContentResolver().query(Calendars.CONTENT_URI, new String[] { Calendars._ID }, null, null, Calendars._ID);
		while (cursor.moveToNext())
		{
			result.add(cursor.getLong(0));
		}
		cursor.close();
		return result;
	}


	/**
	 * Stores the text as a calendar object with the given name in alice's work collection.
	 */
	private void put(String name, String events) throws Exception
	{
		radicale.putCalendarObject("alice", "secret", "alice/work/" + name, events);
	}
}
