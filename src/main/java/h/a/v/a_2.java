package h.a.v;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * An RFC 5545 date-time: a time in a time zone, a floating time (without time zone) or an all-day date. Months count from 0.
 */
public final class a_2
{
	/**
	 * UTC.
	 */
	public final static TimeZone b = TimeZone.getTimeZone("UTC");

	/**
	 * The time zone or <code>null</code> for floating times and all-day dates.
	 */
	private final TimeZone timeZone;
	private final boolean allDay;
	private final int year;
	private final int month;
	private final int day;
	private final int hours;
	private final int minutes;
	private final int seconds;


	public a_2(long millis)
	{
		this(b, millis);
	}


	public a_2(TimeZone timeZone, long millis)
	{
		GregorianCalendar calendar = new GregorianCalendar(timeZone);
		calendar.setTimeInMillis(millis);
		this.timeZone = timeZone;
		this.allDay = false;
		this.year = calendar.get(Calendar.YEAR);
		this.month = calendar.get(Calendar.MONTH);
		this.day = calendar.get(Calendar.DAY_OF_MONTH);
		this.hours = calendar.get(Calendar.HOUR_OF_DAY);
		this.minutes = calendar.get(Calendar.MINUTE);
		this.seconds = calendar.get(Calendar.SECOND);
	}


	public a_2(TimeZone timeZone, int year, int month, int day, int hours, int minutes, int seconds)
	{
		this(timeZone, false, year, month, day, hours, minutes, seconds);
	}


	private a_2(TimeZone timeZone, boolean allDay, int year, int month, int day, int hours, int minutes, int seconds)
	{
		this.timeZone = timeZone;
		this.allDay = allDay;
		this.year = year;
		this.month = month;
		this.day = day;
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
	}


	/**
	 * Returns the current time in UTC.
	 */
	public static a_2 m()
	{
		return new a_2(System.currentTimeMillis());
	}


	/**
	 * Parses a DATE ("20240131"), a UTC DATE-TIME ("20240131T100000Z") or a floating DATE-TIME ("20240131T100000").
	 */
	public static a_2 a(String text)
	{
		return a((TimeZone) null, text);
	}


	/**
	 * Parses a date-time like {@link #a(String)}, but a DATE-TIME without "Z" is taken in the time zone of the given id.
	 */
	public static a_2 a(String timeZoneId, String text)
	{
		return a(TimeZone.getTimeZone(timeZoneId), text);
	}


	private static a_2 a(TimeZone timeZone, String text)
	{
		text = text.trim();
		int year = Integer.parseInt(text.substring(0, 4));
		int month = Integer.parseInt(text.substring(4, 6)) - 1;
		int day = Integer.parseInt(text.substring(6, 8));
		if (text.length() == 8)
		{
			return new a_2(null, true, year, month, day, 0, 0, 0);
		}
		if (text.length() < 15 || text.charAt(8) != 'T')
		{
			throw new IllegalArgumentException("invalid date-time " + text);
		}
		return new a_2(text.endsWith("Z") ? b : timeZone, false, year, month, day, Integer.parseInt(text.substring(9, 11)), Integer.parseInt(text
			.substring(11, 13)), Integer.parseInt(text.substring(13, 15)));
	}


	/**
	 * Returns this date-time plus the given duration.
	 */
	public a_2 a(b_2 duration)
	{
		GregorianCalendar calendar = calendar();
		calendar.add(Calendar.DAY_OF_MONTH, duration.sign * duration.days);
		calendar.add(Calendar.SECOND, duration.sign * duration.seconds);
		return new a_2(timeZone, allDay, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
			calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
	}


	/**
	 * Whether this date-time is after the given one. Floating times and dates are compared as if they were in UTC.
	 */
	public boolean a(a_2 other)
	{
		return millis() > other.millis();
	}


	/**
	 * Whether this date-time is before the given one.
	 */
	public boolean b(a_2 other)
	{
		return millis() < other.millis();
	}


	/**
	 * Returns the same instant in another time zone.
	 */
	public a_2 b(TimeZone timeZone)
	{
		return new a_2(timeZone, millis());
	}


	/**
	 * Returns the all-day date of this date-time.
	 */
	public a_2 p()
	{
		return new a_2(null, true, year, month, day, 0, 0, 0);
	}


	public boolean l()
	{
		return allDay;
	}


	public int j()
	{
		return year;
	}


	public int f()
	{
		return month;
	}


	public int b()
	{
		return day;
	}


	public int c()
	{
		return hours;
	}


	public int e()
	{
		return minutes;
	}


	public int g()
	{
		return seconds;
	}


	private long millis()
	{
		return calendar().getTimeInMillis();
	}


	private GregorianCalendar calendar()
	{
		GregorianCalendar calendar = new GregorianCalendar(timeZone == null ? b : timeZone);
		calendar.clear();
		calendar.set(year, month, day, hours, minutes, seconds);
		return calendar;
	}


	/**
	 * Returns the RFC 5545 form, e.g. "20240131", "20240131T100000Z" in UTC or "20240131T100000" otherwise.
	 */
	@Override
	public String toString()
	{
		if (allDay)
		{
			return String.format(Locale.ENGLISH, "%04d%02d%02d", year, month + 1, day);
		}
		return String.format(Locale.ENGLISH, "%04d%02d%02dT%02d%02d%02d%s", year, month + 1, day, hours, minutes, seconds,
			timeZone != null && "UTC".equals(timeZone.getID()) ? "Z" : "");
	}
}
