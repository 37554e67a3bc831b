package org.dmfs.norvavo.icalendar;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Maps the TZIDs found in calendar data to the ids of system time zones (java.util.TimeZone, i.e. the Olson database).
 */
public final class TimeZoneMapper
{
	private final static Set<String> systemIds = new HashSet<String>(Arrays.asList(TimeZone.getAvailableIDs()));

	private final static Map<String, String> mapped = new HashMap<String, String>();


	private TimeZoneMapper()
	{
	}


	/**
	 * Returns the id of the system time zone for a TZID. System ids are returned as they are. Otherwise the TZID is mapped by a system id it ends
	 * with (e.g. "/mozilla.org/20050126_1/Europe/Berlin"), as a Windows name (e.g. "W. Europe Standard Time"), by the rules a VTIMEZONE registered
	 * for it with {@link TimezoneRegistry} or by the offset of a custom id (e.g. "GMT+01:00"). Unknown TZIDs map to the default time zone.
	 */
	public static String getTimeZoneId(String tzid)
	{
		if (systemIds.contains(tzid))
		{
			return tzid;
		}
		synchronized (mapped)
		{
			String id = mapped.get(tzid);
			if (id == null)
			{
				id = map(tzid);
				mapped.put(tzid, id);
			}
			return id;
		}
	}


	/**
	 * Drops a cached mapping, when new rules have been registered for the TZID.
	 */
	static void forget(String tzid)
	{
		synchronized (mapped)
		{
			mapped.remove(tzid);
		}
	}


	private static String map(String tzid)
	{
		for (int slash = tzid.indexOf('/'); slash >= 0; slash = tzid.indexOf('/', slash + 1))
		{
			if (systemIds.contains(tzid.substring(slash + 1)))
			{
				return tzid.substring(slash + 1);
			}
		}

		String windowsZone = android.icu.util.TimeZone.getIDForWindowsID(tzid, null);
		if (windowsZone != null)
		{
			return windowsZone;
		}

		TimezoneRegistry.Rules rules = TimezoneRegistry.getRules(tzid);
		if (rules == null)
		{
			TimeZone custom = TimeZone.getTimeZone(tzid);
			if ("GMT".equals(custom.getID()))
			{
				// not a custom id either
				return TimeZone.getDefault().getID();
			}
			rules = new TimezoneRegistry.Rules(custom.getRawOffset(), custom.getRawOffset(), false, false);
		}

		String candidate = null;
		for (String id : TimeZone.getAvailableIDs((int) rules.stdOffset))
		{
			if (matches(TimeZone.getTimeZone(id), rules) && (candidate == null || !isRegion(candidate) && isRegion(id)))
			{
				candidate = id;
			}
		}
		TimeZone local = TimeZone.getDefault();
		if (candidate == null || matches(local, rules))
		{
			// the local zone is the most likely one among equal zones
			return local.getID();
		}
		return candidate;
	}


	/**
	 * Whether the id names a region, like "Europe/Berlin", rather than an offset or an alias.
	 */
	private static boolean isRegion(String id)
	{
		return id.indexOf('/') > 0 && !id.startsWith("Etc/") && !id.startsWith("SystemV/");
	}


	private static boolean matches(TimeZone zone, TimezoneRegistry.Rules rules)
	{
		if (zone.getRawOffset() != rules.stdOffset || zone.useDaylightTime() != rules.hasDst)
		{
			return false;
		}
		if (!rules.hasDst)
		{
			return true;
		}
		Calendar january = Calendar.getInstance(zone);
		january.set(Calendar.MONTH, Calendar.JANUARY);
		january.set(Calendar.DAY_OF_MONTH, 15);
		return zone.getDSTSavings() == rules.dstOffset - rules.stdOffset && zone.inDaylightTime(january.getTime()) == rules.southern;
	}
}
