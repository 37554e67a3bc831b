package org.dmfs.norvavo.icalendar;

import java.text.ParseException;
import java.util.Locale;

/**
 * A duration value of RFC 5545 (section 3.3.6), like "P1W", "-PT15M" or "P1DT2H".
 */
public class ICalDuration
{
	/**
	 * 1 or -1.
	 */
	public int sign = 1;
	public int weeks;
	public int days;
	public int hours;
	public int minutes;
	public int seconds;

	/**
	 * The units in the order they must appear in, at the index of their field in {@link #getFields()}.
	 */
	private final static String UNITS = " WDHMS";


	public ICalDuration()
	{
	}


	/**
	 * Parses a duration strictly by RFC 5545.
	 * 
	 * @throws ParseException
	 *             if the value is no valid duration.
	 */
	public void parse(String value) throws ParseException
	{
		parse(value, false);
	}


	/**
	 * Parses a duration. A tolerant parse also accepts lower case letters, surrounding white space, weeks together with other units, time units
	 * without "T" and hours and seconds without minutes in between.
	 * 
	 * @throws ParseException
	 *             if the value is no valid duration.
	 */
	public void parse(String value, boolean tolerant) throws ParseException
	{
		String s = tolerant ? value.trim().toUpperCase(Locale.US) : value;
		int len = s.length();
		int pos = 0;
		int[] fields = new int[6];
		fields[0] = 1;
		if (pos < len && (s.charAt(pos) == '+' || s.charAt(pos) == '-'))
		{
			fields[0] = s.charAt(pos++) == '-' ? -1 : 1;
		}
		if (pos >= len || s.charAt(pos++) != 'P')
		{
			throw new ParseException("duration \"" + value + "\" does not start with P", pos);
		}

		boolean time = false;
		int last = 0;
		while (pos < len)
		{
			if (s.charAt(pos) == 'T' && !time && last < 3)
			{
				time = true;
				++pos;
				continue;
			}
			int start = pos;
			while (pos < len && s.charAt(pos) >= '0' && s.charAt(pos) <= '9')
			{
				++pos;
			}
			int unit = pos > start && pos < len ? UNITS.indexOf(s.charAt(pos)) : -1;
			if (unit < 1 || unit <= last || unit < 3 && time || !tolerant && (unit >= 3 && !time || last == 1 || unit == 5 && last == 3)
				|| pos - start > 9)
			{
				throw new ParseException("invalid duration \"" + value + "\"", pos);
			}
			fields[unit] = Integer.parseInt(s.substring(start, pos++));
			last = unit;
		}
		if (last == 0 || time && last < 3)
		{
			throw new ParseException("incomplete duration \"" + value + "\"", pos);
		}
		sign = fields[0];
		weeks = fields[1];
		days = fields[2];
		hours = fields[3];
		minutes = fields[4];
		seconds = fields[5];
	}


	/**
	 * Returns sign, weeks, days, hours, minutes and seconds, in this order.
	 */
	public int[] getFields()
	{
		return new int[] { sign, weeks, days, hours, minutes, seconds };
	}


	/**
	 * Sets sign, weeks, days, hours, minutes and seconds, in this order. Seconds and minutes of 60 and more are carried over, and weeks given
	 * together with other units are turned into days, as RFC 5545 writes them.
	 */
	public void setFields(int[] fields)
	{
		sign = fields[0] < 0 ? -1 : 1;
		seconds = fields[5] % 60;
		minutes = (fields[4] + fields[5] / 60) % 60;
		hours = fields[3] + (fields[4] + fields[5] / 60) / 60;
		weeks = fields[1];
		days = fields[2];
		if (weeks != 0 && (days != 0 || hours != 0 || minutes != 0 || seconds != 0))
		{
			days += 7 * weeks;
			weeks = 0;
		}
	}


	/**
	 * Sets the fields from a number of milliseconds, in whole seconds, with days of 24 hours. Whole weeks go to weeks.
	 */
	public void setFromMillis(long millis)
	{
		sign = millis < 0 ? -1 : 1;
		long total = Math.abs(millis) / 1000;
		seconds = (int) (total % 60);
		minutes = (int) (total / 60 % 60);
		hours = (int) (total / 3600 % 24);
		days = (int) (total / 86400 % 7);
		weeks = (int) (total / 604800);
	}


	/**
	 * Returns the duration in milliseconds, with days of 24 hours.
	 */
	public long toMillis()
	{
		return sign * ((((weeks * 7L + days) * 24L + hours) * 60L + minutes) * 60L + seconds) * 1000L;
	}


	/**
	 * Adds the duration to a time in milliseconds.
	 */
	public long addTo(long time)
	{
		return time + toMillis();
	}


	/**
	 * Returns the duration in RFC 5545 form. Weeks given together with other units are written as days, a zero duration as "PT0S".
	 */
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder(16);
		if (sign < 0)
		{
			result.append('-');
		}
		result.append('P');
		boolean hasTime = hours != 0 || minutes != 0 || seconds != 0;
		if (weeks != 0 && days == 0 && !hasTime)
		{
			return result.append(weeks).append('W').toString();
		}
		int allDays = days + 7 * weeks;
		if (allDays != 0)
		{
			result.append(allDays).append('D');
		}
		if (hasTime || allDays == 0)
		{
			result.append('T');
			if (hours != 0)
			{
				result.append(hours).append('H');
			}
			if (minutes != 0 || hours != 0 && seconds != 0)
			{
				result.append(minutes).append('M');
			}
			if (seconds != 0 || !hasTime)
			{
				result.append(seconds).append('S');
			}
		}
		return result.toString();
	}
}
