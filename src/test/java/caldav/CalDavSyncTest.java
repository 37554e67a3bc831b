/*
 * Runs CalDavSync against a local DAV server started once for the class with one user, one event
 * calendar, two task calendars and an address book. It checks discovery, one event's upload,
 * listing, fetch and delete, property patching, and refusal of a wrong password. Each test builds
 * its own client with basic credentials on a URL relative to the server root. The event test
 * chains its steps: a sync token read just before a change makes the next syncCollection report
 * only that change, and a multiget result is consumed by the next fetchCalendar.
 */
package caldav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;
import android.os.Parcel;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.dmfs.dav.resources.AbstractCalendarResource;
import org.dmfs.dav.resources.AbstractCalendarResource.ComponentType;
import org.dmfs.norvavo.icalendar.VCalendar;
import org.dmfs.norvavo.icalendar.VEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.calendar.entity.CalendarResourceHolder;
import app.dav.props.DavProperties;
import app.dav.props.PropertyContainer;
import app.dav.sync.SyncProperties;
import caldav.error.DavWrapperException;
import h.a.d.color.ColorProperties;
import norvavo.parser.CalendarFactory;
import norvavo.parser.ContentLineReader;
import testsupport.Radicale;


/**
 * The CalDAV client against Radicale, driven the way the setup screens and the sync adapters drive it.
 */
@RunWith(RobolectricTestRunner.class)
public class CalDavSyncTest
{
	private static Radicale radicale;


	@BeforeClass
	public static void startServer() throws Exception
	{
		// The server and its collections are shared by all tests; the tests that change data use
		// different collections so their changes stay apart.
		radicale = Radicale.start("alice", "secret");
		radicale.createCalendar("alice", "work", "Work", "#FF0000FF", "VEVENT");
		radicale.createCalendar("alice", "chores", "Chores", "#00FF00FF", "VTODO");
		radicale.createCalendar("alice", "errands", "Errands", "#00FF00FF", "VTODO");
		// The address book is created so that discovery has to leave it out of the three calendars
		// expected.
		radicale.createAddressBook("alice", "contacts", "Contacts");
		// the components the parser knows, as the calendar sync adapter registers them (VCalendarAdapter)
		VCalendar.register();
		VEvent.register();
	}


	@AfterClass
	public static void stopServer() throws Exception
	{
		radicale.close();
	}


	private static CalDavSync client(String path, String password)
	{
		// The path is appended to the server URL as is, so it has no leading slash; the URLs built
		// in calendar() assume url() ends with one.
		CalDavSync sync = new CalDavSync(radicale.url() + path);
		sync.setBasicCredentials("alice", password);
		return sync;
	}


	@Test
	public void discoveryFindsTheCalendarsOfTheUser() throws Exception
	{
		List<AbstractCalendarResource> calendars = client("", "secret").discoverCalendars("/");

		// the setup screens keep the calendars in a Bundle
		Bundle bundle = new Bundle();
		// A round trip through a Parcel, so the assertions below also exercise each calendar's
		// Parcelable form; setDataPosition(0) rewinds before reading back.
		bundle.putParcelableArrayList("calendars", new ArrayList<AbstractCalendarResource>(calendars));
		Parcel parcel = Parcel.obtain();
		bundle.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle restored = parcel.readBundle(getClass().getClassLoader());
		List<AbstractCalendarResource> found = restored.getParcelableArrayList("calendars");

		assertEquals(3, found.size());
		AbstractCalendarResource work = calendar(found, "work");
		AbstractCalendarResource chores = calendar(found, "chores");
		assertEquals("Work", work.getDisplayName());
		// The colour given as #FF0000FF at creation reads back as 0xffff0000: the trailing FF
		// becomes the leading alpha byte.
		assertEquals(0xffff0000, work.getColor().intValue());
		assertTrue(work.supportsComponent(ComponentType.VEVENT));
		assertFalse(work.supportsComponent(ComponentType.VTODO));
		assertEquals("Chores", chores.getDisplayName());
		assertEquals(0xff00ff00, chores.getColor().intValue());
		assertTrue(chores.supportsComponent(ComponentType.VTODO));
		assertFalse(chores.supportsComponent(ComponentType.VEVENT));
	}


	@Test
	public void eventIsUploadedListedFetchedAndDeleted() throws Exception
	{
		CalDavSync sync = client("alice/work/", "secret");
		sync.enableWriteAccess();
		assertTrue(sync.throttle());
		AbstractCalendarResource work = sync.fetchCalendarResource();
		assertEquals("Work", work.getDisplayName());
		assertTrue(work.supportsReport(SyncProperties.SyncCollectionNames.syncCollectionName));
		// Token taken before the upload, so the incremental sync below lists exactly the new
		// event.
		String token = work.getSyncToken();

		// toSafeUrl turns the file name into a URL under the collection, and the upload reports
		// the full resource URL.
		CalDavSync.UploadResult upload = sync.createEvent(new CalendarResourceHolder(work), sync.toSafeUrl("meeting.ics"), event("Meeting"));
		assertEquals(radicale.url() + "alice/work/meeting.ics", upload.url);

		// From the old token only the uploaded event is listed and the client's token moves on.
		sync.syncCollection(token, false, false);
		assertEquals(Collections.singletonList(upload.url), list(sync.getChangedUrls()));
		assertNotEquals(token, sync.getSyncToken());
		// A null token lists the whole collection, which holds just this one event.
		sync.syncCollection(null, false, false);
		assertEquals(Collections.singletonList(upload.url), list(sync.getChangedUrls()));
		// After this variant with true as third argument, getResolvedUrl maps the event's URL to
		// the ETag the upload returned.
		sync.syncCollection(null, false, true);
		assertEquals(Collections.singletonList(upload.url), list(sync.getChangedUrls()));
		assertEquals(upload.etag, sync.getResolvedUrl(upload.url));

		assertEquals("Meeting", summary(sync.fetchCalendar(upload.url)));
		// Loads the event into the client before the delete below.
		sync.multiget(Collections.singletonList(upload.url));

		// Token taken just before the delete, so the next sync reports only the removal.
		token = sync.getSyncToken();
		sync.deleteResource(upload.url);
		// the calendar of the multiget is handed out once, then the GET finds nothing
		assertEquals("Meeting", summary(sync.fetchCalendar(upload.url)));
		// The multiget copy is used up and the server no longer has the event, so the fetch
		// returns null.
		assertNull(sync.fetchCalendar(upload.url));
		sync.syncCollection(token, false, false);
		assertEquals(Collections.singletonList(upload.url), list(sync.getRemovedUrls()));
	}


	@Test
	public void pendingPropertyChangesArePatched() throws Exception
	{
		CalDavSync sync = client("alice/errands/", "secret");
		PropertyContainer update = new PropertyContainer();
		// Both properties go into one container and out in one patchProperties call.
		update.setProperty(DavProperties.ResourceProperties.displayNameProp, "Shopping");
		update.setProperty(ColorProperties.CalendarProperties.calendarColor, 0xff0000ff);

		sync.patchProperties(update);

		// Fetched again from the server, so the assertions check the stored values and not the
		// container.
		AbstractCalendarResource errands = sync.fetchCalendarResource();
		assertEquals("Shopping", errands.getDisplayName());
		assertEquals(0xff0000ff, errands.getColor().intValue());
	}


	@Test
	public void wrongPasswordIsUnauthorized() throws Exception
	{
		// The client is built with the wrong password, so discovery must throw
		// DavWrapperException, after which isUnauthorized must report the refusal.
		CalDavSync sync = client("", "wrong");
		try
		{
			sync.discoverCalendars("/");
			fail("discovery with a wrong password succeeded");
		}
		catch (DavWrapperException e)
		{
			assertTrue(sync.isUnauthorized());
		}
	}


	private static AbstractCalendarResource calendar(List<AbstractCalendarResource> calendars, String name)
	{
		for (AbstractCalendarResource calendar : calendars)
		{
			// Matches on the full collection URL, trailing slash included, built from the server
			// URL.
			if (calendar.getUrl().toString().equals(radicale.url() + "alice/" + name + "/"))
			{
				return calendar;
			}
		}
		// The message carries the list so a failure shows which calendars were found.
		throw new AssertionError("no calendar " + name + " in " + calendars);
	}


	private static VCalendar event(String summary) throws Exception
	{
		// A minimal calendar with CRLF line ends as iCalendar uses; only SUMMARY varies.
		String ics = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\nBEGIN:VEVENT\r\nUID:meeting-1\r\nDTSTAMP:20240101T120000Z\r\n"
			+ "DTSTART:20240102T100000Z\r\nDTEND:20240102T110000Z\r\nSUMMARY:" + summary + "\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";
		// Parsing relies on the components registered in startServer; the result is cast to
		// VCalendar.
		return (VCalendar) CalendarFactory.create(new ContentLineReader(new ByteArrayInputStream(ics.getBytes(StandardCharsets.UTF_8)), "UTF-8", 29), 93);
	}


	private static String summary(VCalendar calendar)
	{
		// Takes the first VEvent; Iterator.next throws NoSuchElementException if there is none.
		return calendar.getComponentsByClass(VEvent.class).iterator().next().getFirstProperty("SUMMARY").getValue();
	}


	private static List<String> list(Iterator<String> urls)
	{
		// Drains the iterator so comparing with a one-element list checks both content and count.
		List<String> result = new ArrayList<String>();
		while (urls.hasNext())
		{
			result.add(urls.next());
		}
		return result;
	}
}
