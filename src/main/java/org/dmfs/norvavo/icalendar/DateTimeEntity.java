/*
 * Wraps one content line whose value is a single RFC 2445 date or date-time and converts it to and
 * from an Android Time. setTime writes the formatted value, the VALUE and TZID parameters, and
 * caches the Time. getTime parses the line on first use, takes the zone from TZID through
 * TimeZoneMapper or from the device default, and caches the result. The floating flag links the
 * two: getTime sets it, and later setTime calls then leave out TZID.
 */
package org.dmfs.norvavo.icalendar;

import android.text.format.Time;

import java.util.TimeZone;

import norvavo.parser.ContentLine;
import norvavo.parser.exceptions.ICalFormatException;

public class DateTimeEntity extends VCalendarEntity
{
	/**
	 * cache parsed values
	 */
	private Time	time;

	/**
	 * Starts false and is only set to true, by getTime, for lines without TZID or with VALUE=DATE.
	 */
	private boolean	floating	= false;

	public DateTimeEntity(ContentLine line)
	{
		super(line);
	}


	public DateTimeEntity(String group, String name, Time value)
	{
		super(new ContentLine(group, name));
		time = value;
		try
		{
			setTime(value);
		}
		catch (ICalFormatException e)
		{
			// A format error is only printed, so the entity is still built.
			e.printStackTrace();
		}
	}


	public DateTimeEntity(String group, String name, LargeYearTime value)
	{
		super(new ContentLine(group, name));
		time = value;
		try
		{
			setTime(value);
		}
		catch (ICalFormatException e)
		{
			e.printStackTrace();
		}
	}


	public void setTime(Time value) throws ICalFormatException
	{
		time = value;
		line.setValue(value.format2445());
		if (value.allDay)
		{
			try
			{
				line.setParameter("VALUE", "DATE");
			}
			catch (ICalFormatException e)
			{
				e.printStackTrace();
			}
		}
		// the TZID parameter is omitted for missing time zones, all-day and floating times
		if (value.timezone == null || value.allDay || floating)
		{
			line.removeParameter("TZID");
		}
		else
		{
			// UTC times get no TZID parameter
			if (!Time.TIMEZONE_UTC.equals(value.timezone))
			{
				line.setParameter("TZID", value.timezone);
			}
		}
	}


	public Time getTime()
	{
		if (time == null)
		{
			String zone = TimeZone.getDefault().getID();

			// With no TZID, or for a date value, the time is floating and is parsed in the
			// device's default zone.
			if (!line.hasParameter("TZID") || line.matchesParameter("VALUE", "DATE"))
			{
				floating = true;
			}
			else
			{
				zone = TimeZoneMapper.getTimeZoneId(line.getParameter("TZID"));
			}

			time = new LargeYearTime(zone);

			String t = line.getValue();
			if (t.contains("-"))
			{
				t = t.replace("-", "");
			}
			if (t.startsWith("00:") || t.startsWith("30:"))
			{
				// strip a leading "00:" or "30:" prefix from the value
				t = t.substring(3);
			}
			time.parse(t);

			if (time.allDay && !time.timezone.equals(time.TIMEZONE_UTC))
			{
				// ensure that all-day time is in utc time zone
				time.timezone = Time.TIMEZONE_UTC;
			}
		}
		return time;
	}
}
