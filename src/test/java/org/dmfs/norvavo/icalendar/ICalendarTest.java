package org.dmfs.norvavo.icalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import norvavo.parser.CalendarFactory;
import norvavo.parser.ContentLineReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;


/**
 * iCalendar objects are read with the flags CalDavSync and WebCalResource2 use; the calendar and task syncs run the rest of the way.
 */
@RunWith(RobolectricTestRunner.class)
public class ICalendarTest
{
	private static VCalendar parse(String ics) throws Exception
	{
		VCalendar.register();
		return (VCalendar) CalendarFactory.create(new ContentLineReader(new ByteArrayInputStream(ics.getBytes("UTF-8")), "UTF-8", 29), 93);
	}


	/**
	 * A malformed content line is logged and skipped, the rest is read; so are lines before BEGIN with these flags.
	 */
	@Test
	public void malformedLines() throws Exception
	{
		ShadowLog.clear();
		VCalendar calendar = parse("X-JUNK\r\nBEGIN:VCALENDAR\r\nVERSION:2.0\r\nBEGIN:VEVENT\r\nUID:u1\r\nthis line has no colon\r\n"
			+ "SUMMARY:still read\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n");
		VEvent event = (VEvent) calendar.getComponentsByClass(VEvent.class).iterator().next();
		assertEquals("still read", ((TextEntity) event.getFirstProperty("SUMMARY")).getText());
		assertEquals(2, event.getProperties().size());
		assertTrue(ShadowLog.getLogsForTag("org.dmfs.norvavo.Profile").get(0).msg.startsWith("skipping invalid content line: \"this line has no colon\""));
		assertNull(parse("\r\n"));
	}
}
