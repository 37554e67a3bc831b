/*
 * Tests the scan-and-fetch path for an ics feed. scan unfolds the feed, turns every CR into LF,
 * keeps those bytes as the cache, and runs a ScanEngine whose templates mark VEVENT and VTIMEZONE
 * ranges and pick keys inside them. fetch finds an event's range by its UID value, puts the first
 * time zone's ranges in front of it, and parses those bytes from a temporary file wrapped in
 * VCALENDAR lines. fetch reads the result and the cache, so it must follow a scan.
 */
package org.dmfs.webcal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.scan.stream.RangeStream;
import app.scan.ScanEngine;
import app.scan.ScanResult;
import app.scan.prefix.PrefixDescriptor;
import app.scan.range.TagRange;
import app.scan.range.simple.SimpleTagRangeDescriptor;
import app.scan.regex.RegexDescriptor;
import app.scan.rule.ScanRule;
import app.scan.rule.ScanValue;
import app.scan.rule.digest.DigestRule;
import norvavo.parser.CalendarFactory;
import norvavo.parser.ContentLineReader;
import norvavo.parser.UnfoldingInputStream;

import org.dmfs.norvavo.icalendar.TextEntity;
import org.dmfs.norvavo.icalendar.VCalendar;
import org.dmfs.norvavo.icalendar.VEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Scans an ics feed the way WebCalResource2 indexes and fetches its entries.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedScanTest
{
	/**
	 * The first summary is folded (CRLF then a space) and the second event quotes its TZID
	 * parameter, so both unfolding and quoting are covered; the feed has one zone.
	 */
	private final static String FEED = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//feed//EN\r\nX-WR-CALNAME:Holidays\r\n"
		+ "BEGIN:VTIMEZONE\r\nTZID:Europe/Berlin\r\nBEGIN:STANDARD\r\nDTSTART:19701025T030000\r\nTZOFFSETFROM:+0200\r\nTZOFFSETTO:+0100\r\n"
		+ "END:STANDARD\r\nEND:VTIMEZONE\r\n"
		+ "BEGIN:VEVENT\r\nUID:first@feed\r\nDTSTAMP:20240101T000000Z\r\nSEQUENCE:0\r\nDTSTART;TZID=Europe/Berlin:20240105T100000\r\n"
		+ "SUMMARY:First event with a summary that is long enough to be folded by the\r\n  server\r\nEND:VEVENT\r\n"
		+ "BEGIN:VEVENT\r\nUID:second@feed\r\nDTSTAMP:20240101T000000Z\r\nDTSTART;TZID=\"Europe/Berlin\":20240106T100000\r\n"
		+ "SUMMARY:Second\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";

	/**
	 * scan() tells keys apart by the identity of their rule, so each rule is one field instance
	 * shared by every scan.
	 */
	private final ScanRule<?> uid = new PrefixDescriptor("UID:");
	private final ScanRule<?> tzid = new PrefixDescriptor("TZID:");
	/**
	 * Takes what follows ;TZID= up to the next colon, comma or semicolon, or a whole quoted
	 * string, so both DTSTART forms in the feed match.
	 */
	private final ScanRule<?> tzidParam = new RegexDescriptor(";TZID=", "^(\"[^\"]+\"|[^:,;]+)");
	private final ScanRule<?> digest;

	/**
	 * Set by the last scan; fetch reads it.
	 */
	private ScanResult result;

	/**
	 * The LF-only bytes of the last scanned feed, which fetch writes to a file.
	 */
	private byte[] cache;


	public FeedScanTest() throws Exception
	{
		// The twoEvents test shows that changing DTSTAMP, SEQUENCE or LAST-MODIFIED leaves this
		// digest alone, while other changes alter it.
		digest = new DigestRule(new VolatilePropertyFilter());
	}


	/**
	 * Scans the feed and returns the digests by UID.
	 */
	private Map<String, String> scan(String feed) throws Exception
	{
		// the feed is unfolded and every CR turned into LF before the scanner and the cache file see it
		InputStream in = new UnfoldingInputStream(new ByteArrayInputStream(feed.getBytes("UTF-8")));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int c; (c = in.read()) >= 0;)
		{
			// Each CRLF becomes two LFs; the range tags end in a single LF and still match.
			out.write(c == '\r' ? '\n' : c);
		}
		cache = out.toByteArray();

		SimpleTagRangeDescriptor entries = new SimpleTagRangeDescriptor("BEGIN:VEVENT\n", "END:VEVENT\n", 10);
		entries.addKey(digest);
		entries.addKey(uid);
		entries.addKey(tzidParam);
		SimpleTagRangeDescriptor timezones = new SimpleTagRangeDescriptor("BEGIN:VTIMEZONE\n", "END:VTIMEZONE\n", 10);
		timezones.addKey(tzid);
		result = new ScanEngine(new ByteArrayInputStream(cache)).addTemplate(entries).addTemplate(timezones).build();

		Map<String, String> digests = new HashMap<String, String>();
		for (TagRange range : result.rules)
		{
			String id = null;
			String hash = null;
			for (ScanValue<?> key : range.getKeys())
			{
				if (key.getRule() == uid)
				{
					id = key.toString();
				}
				else if (key.getRule() == digest)
				{
					hash = key.toString();
				}
			}
			// Ranges without a UID key, such as the time-zone range, are left out; a UID without a
			// digest maps to null.
			if (id != null)
			{
				digests.put(id, hash);
			}
		}
		return digests;
	}


	/**
	 * Reads one entry with the time zone it uses from the cache, as fetchCalendar does.
	 */
	private VCalendar fetch(String id) throws Exception
	{
		ScanValue<?> entry = null;
		for (ScanValue<?> value : result.valuesByRule.get(uid))
		{
			// Keeps the last UID value equal to id; if none matches, entry stays null.
			entry = id.equals(value.toString()) ? value : entry;
		}
		// The zone ranges come first so that the parser sees VTIMEZONE before the event; it uses
		// the first TZID value, the only zone in FEED.
		List<TagRange> ranges = new java.util.ArrayList<TagRange>(result.stagesByValue.get(result.valuesByRule.get(tzid).get(0)));
		ranges.addAll(result.stagesByValue.get(entry));
		File file = File.createTempFile("feed", ".ics");
		Files.write(file.toPath(), cache);
		try (RandomAccessFile reader = new RandomAccessFile(file, "r"))
		{
			RangeStream stream = new RangeStream(ranges, reader);
			// The cached ranges hold only the components, so the VCALENDAR lines with VERSION are
			// added around them before parsing.
			stream.prepend("BEGIN:VCALENDAR\r\nVERSION:2.0\r\n".getBytes());
			stream.append("END:VCALENDAR\r\n".getBytes());
			VCalendar.register();
			return (VCalendar) CalendarFactory.create(new ContentLineReader(stream, "UTF-8", 29), 93);
		}
		finally
		{
			// Runs after try-with-resources has closed the reader, and also when parsing fails.
			file.delete();
		}
	}


	@Test
	public void twoEvents() throws Exception
	{
		Map<String, String> digests = scan(FEED);
		assertEquals(2, digests.size());
		// Both DTSTART lines carry a TZID parameter, one of them quoted, so there are two values;
		// unquote makes them equal.
		assertEquals(2, result.valuesByRule.get(tzidParam).size());
		for (ScanValue<?> zone : result.valuesByRule.get(tzidParam))
		{
			assertEquals("Europe/Berlin", org.dmfs.utils.StringUtils.unquote(zone.toString()));
		}
		assertEquals("Europe/Berlin", result.valuesByRule.get(tzid).get(0).toString());

		VCalendar first = fetch("first@feed");
		VEvent event = (VEvent) first.getComponentsByClass(VEvent.class).iterator().next();
		assertEquals("First event with a summary that is long enough to be folded by the server",
			((TextEntity) event.getFirstProperty("SUMMARY")).getText());
		assertEquals("Europe/Berlin", ((org.dmfs.norvavo.icalendar.DateTimeEntity) event.getFirstProperty("DTSTART")).getTime().timezone);
		assertEquals(1, first.getComponentsByClass(org.dmfs.norvavo.icalendar.VTimezone.class).size());
		assertEquals(1, first.getComponentsByClass(VEvent.class).size());

		// volatile lines don't change the digest
		assertEquals(digests, scan(FEED.replace("DTSTAMP:20240101T000000Z\r\nSEQUENCE:0", "DTSTAMP:20240301T000000Z\r\nSEQUENCE:3\r\n"
			+ "LAST-MODIFIED:20240301T000000Z")));

		// any other change does, of that event only
		Map<String, String> changed = scan(FEED.replace("SUMMARY:Second", "SUMMARY:Second, moved"));
		assertEquals(digests.get("first@feed"), changed.get("first@feed"));
		assertNotEquals(digests.get("second@feed"), changed.get("second@feed"));
		// A changed start time alters the first event's digest, since DTSTART is not among the
		// ignored lines.
		assertNotEquals(digests.get("first@feed"), scan(FEED.replace("20240105T100000", "20240105T110000")).get("first@feed"));
	}
}
