package org.dmfs.norvavo.icalendar;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the rules of the time zones that VTIMEZONE components define, by their TZID, so that {@link TimeZoneMapper} can map TZIDs unknown to the
 * system to a system time zone with the same rules.
 */
public final class TimezoneRegistry
{
	/**
	 * The rules of one time zone.
	 */
	final static class Rules
	{
		final long stdOffset;
		final long dstOffset;
		final boolean hasDst;
		final boolean southern;


		Rules(long stdOffset, long dstOffset, boolean hasDst, boolean southern)
		{
			this.stdOffset = stdOffset;
			this.dstOffset = dstOffset;
			this.hasDst = hasDst;
			this.southern = southern;
		}
	}

	private final static Map<String, Rules> timezones = new HashMap<String, Rules>();


	private TimezoneRegistry()
	{
	}


	/**
	 * Registers or replaces the rules of a time zone.
	 * 
	 * @param id
	 *            The TZID.
	 * @param stdOffset
	 *            The offset of standard time in milliseconds.
	 * @param dstOffset
	 *            The offset of daylight saving time in milliseconds.
	 * @param hasDst
	 *            Whether the zone has daylight saving time.
	 * @param southern
	 *            Whether standard time starts in the first half of the year, as in the southern hemisphere.
	 */
	public static void addTimezone(String id, long stdOffset, long dstOffset, boolean hasDst, boolean southern)
	{
		synchronized (timezones)
		{
			timezones.put(id, new Rules(stdOffset, dstOffset, hasDst, southern));
		}
		TimeZoneMapper.forget(id);
	}


	/**
	 * Returns the rules registered for the TZID, or <code>null</code>.
	 */
	static Rules getRules(String id)
	{
		synchronized (timezones)
		{
			return timezones.get(id);
		}
	}
}
