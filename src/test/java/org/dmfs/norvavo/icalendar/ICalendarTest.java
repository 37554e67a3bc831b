package org.dmfs.norvavo.icalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.format.Time;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import norvavo.parser.CalendarFactory;
import norvavo.parser.ContentLineReader;
import norvavo.parser.MimeComponent;
import norvavo.parser.VCardProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;


/**
 * iCalendar objects are read with the flags CalDavSync and WebCalResource2 use and written the way XmlRequestEntity uploads them.
 */
@RunWith(RobolectricTestRunner.class)
public class ICalendarTest
{
	private final static String BERLIN = "BEGIN:VTIMEZONE\r\nTZID:W. Europe Standard Time\r\nBEGIN:STANDARD\r\nDTSTART:16011028T030000\r\n"
		+ "RRULE:FREQ=YEARLY;BYDAY=-1SU;BYMONTH=10\r\nTZOFFSETFROM:+0200\r\nTZOFFSETTO:+0100\r\nEND:STANDARD\r\nBEGIN:DAYLIGHT\r\n"
		+ "DTSTART:16010325T020000\r\nRRULE:FREQ=YEARLY;BYDAY=-1SU;BYMONTH=3\r\nTZOFFSETFROM:+0100\r\nTZOFFSETTO:+0200\r\nEND:DAYLIGHT\r\nEND:VTIMEZONE\r\n";


	private static VCalendar parse(String ics) throws Exception
	{
		VCalendar.register();
		return (VCalendar) CalendarFactory.create(new ContentLineReader(new ByteArrayInputStream(ics.getBytes("UTF-8")), "UTF-8", 29), 93);
	}


	/**
	 * Writes the calendar as it is uploaded and parses the text again.
	 */
	private static VCalendar reparse(VCalendar calendar) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		calendar.write(out);
		String text = out.toString("UTF-8");
		for (String line : text.split("\r\n"))
		{
			assertTrue(line, line.getBytes("UTF-8").length <= 75);
		}
		return parse(text);
	}


	/**
	 * What the adapters read from each entry: texts, parameters, times in millis with their zone, and the alarms.
	 */
	private static List<String> values(VCalendar calendar, Class<? extends MimeComponent> type)
	{
		List<String> result = new ArrayList<String>();
		for (MimeComponent entry : calendar.getComponentsByClass(type))
		{
			for (VCardProperty p : entry.getProperties())
			{
				if (p instanceof DateTimeEntity)
				{
					Time t = ((DateTimeEntity) p).getTime();
					result.add(p.getName() + "=" + t.toMillis(false) + " " + t.timezone + " " + t.allDay);
				}
				else if (p instanceof DateTimeListEntity)
				{
					for (Time t : ((DateTimeListEntity) p).getTimes())
					{
						result.add(p.getName() + "=" + t.toMillis(false) + " " + t.timezone);
					}
				}
				else if (p instanceof TextEntity)
				{
					TextEntity text = (TextEntity) p;
					result.add(p.getName() + "=" + text.getText() + " " + text.getProperty("CN") + " " + text.getProperty("PARTSTAT") + " "
						+ text.getProperty("ROLE"));
				}
				else if (p instanceof UnescapedTextEntity)
				{
					result.add(p.getName() + "=" + ((UnescapedTextEntity) p).getText());
				}
			}
			if (entry.getComponentsByClass(VAlarm.class) != null)
			{
				for (MimeComponent alarm : entry.getComponentsByClass(VAlarm.class))
				{
					result.add("ALARM " + ((TextEntity) alarm.getFirstProperty("ACTION")).getText() + " "
						+ ((TextEntity) alarm.getFirstProperty("TRIGGER")).getText());
				}
			}
		}
		java.util.Collections.sort(result);
		return result;
	}


	@Test
	public void recurringEventWithExceptionAlarmAndAttendees() throws Exception
	{
		VCalendar calendar = parse("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\n" + BERLIN
			+ "BEGIN:VEVENT\r\nUID:weekly-1\r\nDTSTAMP:20240101T120000Z\r\nDTSTART;TZID=\"W. Europe Standard Time\":20240108T100000\r\n"
			+ "DTEND;TZID=\"W. Europe Standard Time\":20240108T110000\r\nRRULE:FREQ=WEEKLY;BYDAY=MO;COUNT=10\r\n"
			+ "EXDATE;TZID=\"W. Europe Standard Time\":20240122T100000,20240129T100000\r\n"
			+ "SUMMARY:Jour fixe\\, weekly; with a summary long enough to be folded when it is written back out\r\n"
			+ "DESCRIPTION:Agenda:\\n1. status\r\n  2. plans\r\nORGANIZER;CN=Boss:mailto:boss@example.com\r\n"
			+ "ATTENDEE;CN=\"Doe, Jane\";PARTSTAT=ACCEPTED;ROLE=REQ-PARTICIPANT:mailto:jane@example.com\r\n"
			+ "ATTENDEE;CN=Joe;PARTSTAT=NEEDS-ACTION;ROLE=OPT-PARTICIPANT;RSVP=TRUE:mailto:joe@example.com\r\n"
			+ "BEGIN:VALARM\r\nACTION:DISPLAY\r\nDESCRIPTION:Reminder\r\nTRIGGER:-PT15M\r\nEND:VALARM\r\nEND:VEVENT\r\n"
			+ "BEGIN:VEVENT\r\nUID:weekly-1\r\nRECURRENCE-ID;TZID=\"W. Europe Standard Time\":20240115T100000\r\n"
			+ "DTSTART:20240115T130000Z\r\nDTEND:20240115T140000Z\r\nSUMMARY:Jour fixe (moved)\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n");

		List<String> values = values(calendar, VEvent.class);
		// 10:00 in Berlin in January is 09:00 UTC
		assertTrue(values.toString(), values.contains("DTSTART=1704704400000 Europe/Berlin false"));
		assertTrue(values.toString(), values.contains("RECURRENCE-ID=1705309200000 Europe/Berlin false"));
		assertTrue(values.toString(), values.contains("DTSTART=1705323600000 UTC false"));
		assertTrue(values.toString(), values.contains("EXDATE=1706518800000 Europe/Berlin"));
		assertTrue(values.toString(), values.contains("RRULE=FREQ=WEEKLY;BYDAY=MO;COUNT=10"));
		assertTrue(values.toString(), values.contains("SUMMARY=Jour fixe, weekly; with a summary long enough to be folded when it is written back out null null null"));
		assertTrue(values.toString(), values.contains("DESCRIPTION=Agenda:\n1. status 2. plans null null null"));
		assertTrue(values.toString(), values.contains("ATTENDEE=mailto:jane@example.com Doe, Jane ACCEPTED REQ-PARTICIPANT"));
		assertTrue(values.toString(), values.contains("ATTENDEE=mailto:joe@example.com Joe NEEDS-ACTION OPT-PARTICIPANT"));
		assertTrue(values.toString(), values.contains("ALARM DISPLAY -PT15M"));
		assertEquals(1, calendar.getComponentsByClass(VTimezone.class).size());

		VCalendar again = reparse(calendar);
		assertEquals(values, values(again, VEvent.class));
		assertEquals(1, again.getComponentsByClass(VTimezone.class).size());
	}


	/**
	 * An event built the way VEventAdapter, SyncAttendee, SyncAlarm and VCalendarAdapter build one reads back with the same values.
	 */
	@Test
	public void eventWrittenLikeTheAdapters() throws Exception
	{
		VCalendar.register();
		VCalendar calendar = (VCalendar) CalendarFactory.create("VCALENDAR", 29);
		VEvent event = (VEvent) CalendarFactory.create("VEVENT", 29);
		Time start = new Time("America/New_York");
		start.set(0, 30, 9, 3, 4, 2024);
		event.addProperty(VEvent.createEntity("", "UID", "new-1"));
		event.addProperty(VEvent.createEntity("", "DTSTART", start));
		event.addProperty(VEvent.createEntity("", "SUMMARY", "semi;colon, comma\\back\nslash"));
		event.addProperty(VEvent.createEntity("", "RRULE", "FREQ=DAILY;COUNT=3"));
		VCalendarEntity attendee = VEvent.createEntity("", "ATTENDEE", "mailto:ann@example.com");
		attendee.setProperty("CN", "Ann: first; Esq.");
		attendee.setProperty("PARTSTAT", "TENTATIVE");
		event.addProperty(attendee);
		VAlarm alarm = (VAlarm) CalendarFactory.create("VALARM", 29);
		alarm.addProperty(VAlarm.createEntity("", "ACTION", "DISPLAY"));
		alarm.addProperty(VAlarm.createEntity("", "TRIGGER", "-PT1H"));
		event.addComponent(alarm);
		calendar.addComponent(event);
		calendar.insertComponent(CalendarAssets.loadCalendar("America/New_York"));

		VCalendar again = reparse(calendar);
		assertEquals(java.util.Arrays.asList("ALARM DISPLAY -PT1H", "ATTENDEE=mailto:ann@example.com Ann: first; Esq. TENTATIVE null",
			"DTSTART=1714743000000 America/New_York false", "RRULE=FREQ=DAILY;COUNT=3", "SUMMARY=semi;colon, comma\\back\nslash null null null",
			"UID=new-1 null null null"), values(again, VEvent.class));
		assertEquals("America/New_York", ((TextEntity) again.getComponentsByClass(VTimezone.class).iterator().next().getFirstProperty("TZID")).getText());
	}


	@Test
	public void todo() throws Exception
	{
		VCalendar calendar = parse("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\nBEGIN:VTODO\r\nUID:todo-1\r\n"
			+ "DTSTART;VALUE=DATE:20240301\r\nDUE;TZID=America/New_York:20240305T170000\r\nCOMPLETED:20240304T101500Z\r\n"
			+ "STATUS:COMPLETED\r\nPERCENT-COMPLETE:100\r\nPRIORITY:1\r\nSUMMARY:File taxes\r\nRRULE:FREQ=YEARLY\r\n"
			+ "BEGIN:VALARM\r\nACTION:AUDIO\r\nTRIGGER;RELATED=END:-P1D\r\nEND:VALARM\r\nEND:VTODO\r\nEND:VCALENDAR\r\n");

		List<String> values = values(calendar, VTodo.class);
		assertTrue(values.toString(), values.contains("DTSTART=1709251200000 UTC true"));
		assertTrue(values.toString(), values.contains("DUE=1709676000000 America/New_York false"));
		assertTrue(values.toString(), values.contains("COMPLETED=1709547300000 UTC false"));
		assertTrue(values.toString(), values.contains("PERCENT-COMPLETE=100 null null null"));
		assertTrue(values.toString(), values.contains("ALARM AUDIO -P1D"));

		assertEquals(values, values(reparse(calendar), VTodo.class));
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
