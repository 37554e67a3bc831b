package org.dmfs.norvavo.icalendar;

import android.text.TextUtils;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import norvavo.parser.ContentLine;
import norvavo.parser.exceptions.ICalFormatException;

import org.dmfs.utils.StringUtils;

/**
 * Property holding a comma-separated list of dates or date-times. The parsed list is cached after
 * the first getTimes call.
 */
public class DateTimeListEntity extends VCalendarEntity
{

	/**
	 * cache parsed values
	 */
	private List<Time>	times	= null;


	public DateTimeListEntity(ContentLine line)
	{
		super(line);
	}


	public DateTimeListEntity(String group, String name, ArrayList<Time> value)
	{
		super(new ContentLine(group, name));
		try
		{
			setTimes(value);
		}
		catch (ICalFormatException e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Serialize a {@link List} of {@link Time}s to an RFC 2445 date-time list
	 * value.
	 * 
	 * @param list
	 *            The {@link List} of dates.
	 * @param defaultTimezone
	 *            The timezone non-all-day {@link Time}s are switched to.
	 * @return The list of dates as a {@link String}.
	 */
	public static String formatTimes(List<Time> list, String defaultTimezone)
	{
		List<String> values = new ArrayList<String>();
		Iterator<Time> iterator = list.iterator();

		if (defaultTimezone == null)
		{
			defaultTimezone = Time.TIMEZONE_UTC;
		}
		while (iterator.hasNext())
		{
			Time time = iterator.next();
			try
			{
				// switchTimezone changes the caller's Time objects in place. All-day values go to
				// UTC and all others to defaultTimezone.
				if (time.allDay && !Time.TIMEZONE_UTC.equals(time.timezone))
				{
					time.timezone = Time.TIMEZONE_UTC;
				}
				else if (!time.allDay)
				{
					time.switchTimezone(defaultTimezone);
				}
				values.add(time.format2445());
			}
			catch (Exception e)
			{
				throw new IllegalArgumentException(StringUtils.joinAll(" ", new String[] { "couldn't serialize date:", //
								Boolean.toString(time.allDay), Integer.toString(time.year), //
								Integer.toString(time.month), Integer.toString(time.monthDay), //
								Integer.toString(time.hour), Integer.toString(time.minute), //
								Integer.toString(time.second) }), e);
			}
		}
		// An empty list gives an empty string.
		return TextUtils.join(",", values);
	}


	/**
	 * Parse an RFC 2445 date-time list value and return it as a {@link List} of
	 * {@link Time}s.
	 * 
	 * @param value
	 *            The property value.
	 * @param defaultTimezone
	 *            The timezone to be used for date-time values without time
	 *            zone parameter.
	 * 
	 * @return The dates.
	 */
	public static List<Time> parseTimes(String value, String defaultTimezone)
	{
		List<Time> retVal = new ArrayList<Time>();
		// Null or empty input gives an empty list, never null.
		if (TextUtils.isEmpty(value))
		{
			return retVal;
		}

		if (value.startsWith("00:") || value.startsWith("30:"))
		{
			// strip a leading "00:" or "30:" prefix from the value
			value = value.substring(3);
		}

		if (defaultTimezone == null)
		{
			defaultTimezone = TimeZone.getDefault().getID();
		}
		// a time zone given in front of the first ';' overrides the default time zone
		int s = value.indexOf(';');
		// s > 0 means a value starting with ';' is not read as a zone.
		// "Europe/Berlin;20120102T100000" yields zone "Europe/Berlin" and value "20120102T100000".
		if (s > 0)
		{
			defaultTimezone = value.substring(0, s);
			value = value.substring(s + 1);
		}
		List<String> strings = StringUtils.splitUnescaped(value, ",");
		try
		{
			for (String x : strings)
			{
				if (x == null || x.length() == 0)
				{
					continue;
				}
				if (x.contains("-"))
				{
					x = x.replace("-", "");
				}
				// Example: "20120102Z" (9 chars) becomes "20120102".
				if (x.length() == 9 && x.charAt(8) == 'Z')
				{
					/*
					 * strip a trailing 'Z' from date values
					 */
					x = x.substring(0, 8);
				}
				LargeYearTime time = new LargeYearTime(defaultTimezone);
				try
				{
					time.parse(x);
					if (time.allDay)
					{
						// ensure that all day time is in utc time zone
						if (time.timezone != Time.TIMEZONE_UTC)
						{
							time.timezone = Time.TIMEZONE_UTC;
						}
					}
					retVal.add(time);
				}
				catch (Exception e)
				{
					// skip this time
				}
			}
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("could not parse datetime list '" + value + "'", e);
		}
		return retVal;
	}


	public void setTimes(List<Time> times) throws ICalFormatException
	{
		this.times = times;
		// TZID is always removed because the value is written in UTC below.
		line.removeParameter("TZID");
		// Only the first entry decides VALUE=DATE, and the list is taken as all of one kind.
		if (times == null || times.size() <= 0 || !times.get(0).allDay)
		{
			/*
			 * VALUE=DATE is only set for all-day times
			 */
			line.removeParameter("VALUE");
		}
		else
		{
			line.setParameter("VALUE", "DATE");
		}
		line.setValue(formatTimes(times, Time.TIMEZONE_UTC));
	}


	public List<Time> getTimes()
	{
		if (times == null)
		{
			String defaultTz = TimeZone.getDefault().getID();
			// TZID is ignored for VALUE=DATE lists.
			if (line.hasParameter("TZID") && !line.matchesParameter("VALUE", "DATE"))
			{
				defaultTz = TimeZoneMapper.getTimeZoneId(line.getParameter("TZID"));
			}

			times = parseTimes(line.getValue(), defaultTz);
		}
		return times;
	}

}
