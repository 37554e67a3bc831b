package app.calendar.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.util.Base64;

import app.visit.EntityContainer;
import h.a.x.entity.Item;
import h.a.x.entity.event.FlaggedItem;
import h.a.x.entity.event.MethodItem;
import h.a.x.entity.event.NamedItem;
import h.a.x.entity.event.SummaryItem;
import h.a.x.entity.event.TimedItem;
import h.a.x.entity.event.TimestampListItem;
import h.a.x.entity.event.WeightedItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dmfs.caldav.syncadapter.CalDavSyncAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.android.providers.calendar.CalendarProviderStub;


/**
 * An event with an alarm and an attendee, written into a calendar by the local side of calendar sync, reads back the same.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsSourceTest
{
	private final static String URL = "https://dav.example.com/cal/a/event1.ics";


	@Test
	public void eventsAreWrittenAndReadBack() throws Exception
	{
		Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
		Context context = RuntimeEnvironment.getApplication();
		CalDavSyncAdapter.syncAttendees = true;

		CalendarManager manager = new CalendarManager(context, "sync@example.com", "com.example.account");
		manager.insertCalendar("A", "caldav://dav.example.com/cal/a/", 0xff0000ff, true);
		manager.insertCalendar("B", "caldav://dav.example.com/cal/b/", 0xff00ff00, true);
		manager.flushBatches();
		CalendarManager.CalendarInfo[] calendars = manager.getCalendars();
		assertEquals("caldav://dav.example.com/cal/b/", calendars[1].url);
		assertEquals("B", calendars[1].name);
		assertTrue(calendars[1].syncEvents);

		// an event as an earlier sync stored it in calendar A
		Uri events = asSyncAdapter(Events.CONTENT_URI);
		ContentValues event = new ContentValues();
		event.put(Events.CALENDAR_ID, calendars[0].id);
		event.put(Events._SYNC_ID, Base64.encodeToString(URL.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
		event.put(Events.SYNC_DATA1, "\"etag-1\"");
		event.put(Events.SYNC_DATA2, "uid-1");
		event.put(Events.TITLE, "Meeting");
		event.put(Events.DTSTART, 1700000000000L);
		event.put(Events.DTEND, 1700003600000L);
		event.put(Events.EVENT_TIMEZONE, "Europe/Berlin");
		event.put(Events.ORGANIZER, "sync@example.com");
		event.put(Events.STATUS, 1);
		event.put(Events.ACCESS_LEVEL, 2);
		event.put(Events.AVAILABILITY, 1);
		ContentResolver resolver = context.getContentResolver();
		long eventId = Long.parseLong(resolver.insert(events, event).getLastPathSegment());
		ContentValues reminder = new ContentValues();
		reminder.put(Reminders.EVENT_ID, eventId);
		reminder.put(Reminders.MINUTES, 15);
		reminder.put(Reminders.METHOD, Reminders.METHOD_ALERT);
		resolver.insert(asSyncAdapter(Reminders.CONTENT_URI), reminder);
		ContentValues attendee = new ContentValues();
		attendee.put(Attendees.EVENT_ID, eventId);
		attendee.put(Attendees.ATTENDEE_EMAIL, "zoe@example.com");
		attendee.put(Attendees.ATTENDEE_NAME, "Zoe");
		attendee.put(Attendees.ATTENDEE_TYPE, Attendees.TYPE_OPTIONAL);
		attendee.put(Attendees.ATTENDEE_STATUS, Attendees.ATTENDEE_STATUS_ACCEPTED);
		resolver.insert(asSyncAdapter(Attendees.CONTENT_URI), attendee);

		// the sync writes it into calendar B
		Item original = new EventsSource(manager, calendars[0].id, null, null).getEntities()[0];
		List<String> properties = properties(original);
		EventsSource target = new EventsSource(manager, calendars[1].id, null, null);
		target.nextEntity(original);
		assertTrue(target.run(new CalendarResourceHolder(null).setLabel("sync@example.com")));

		Item copy = new EventsSource(new CalendarManager(context, "sync@example.com", "com.example.account"), calendars[1].id, null, null)
			.getEntities()[0];
		assertEquals(URL, copy.describe());
		assertEquals("\"etag-1\"", copy.key());
		assertEquals(1, copy.size2());
		assertTrue(properties.contains("org.dmfs.sync.entities.calendar.SyncAlarm1x15 1 15"));
		assertTrue(properties.contains("org.dmfs.sync.entities.calendar.SyncAttendeezoe@example.com Zoe 2 1 null"));
		assertEquals(properties, properties(copy));
	}


	private static Uri asSyncAdapter(Uri uri)
	{
		return uri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
			.appendQueryParameter(Events.ACCOUNT_NAME, "sync@example.com").appendQueryParameter(Events.ACCOUNT_TYPE, "com.example.account").build();
	}


	/**
	 * Returns the properties of the event of a calendar object with their values, sorted.
	 */
	private static List<String> properties(Item calendarObject) throws Exception
	{
		List<String> result = new ArrayList<>();
		for (Item event : ((EntityContainer) calendarObject).getEntities())
		{
			for (Item property : ((EntityContainer) event).getEntities())
			{
				String value = property instanceof SummaryItem ? ((SummaryItem) property).summaryText()
					: property instanceof TimedItem ? String.valueOf(((TimedItem) property).startTime().toMillis(false))
					: property instanceof MethodItem ? ((MethodItem) property).getMethod() + " " + ((MethodItem) property).rank()
					: property instanceof NamedItem ? ((NamedItem) property).getName() + " " + ((NamedItem) property).startOffset() + " "
						+ ((NamedItem) property).endOffset() + " " + ((NamedItem) property).repeatCount()
					: property instanceof WeightedItem ? String.valueOf(((WeightedItem) property).getWeight())
					: property instanceof FlaggedItem ? String.valueOf(((FlaggedItem) property).isPinned())
					: String.valueOf(((TimestampListItem) property).listTimes());
				result.add(property.describe() + " " + value);
			}
		}
		Collections.sort(result);
		return result;
	}
}
