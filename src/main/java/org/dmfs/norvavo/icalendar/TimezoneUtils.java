package org.dmfs.norvavo.icalendar;

import android.text.TextUtils;
import android.text.format.Time;

import java.util.TimeZone;

/**
 * Time zone id helpers.
 */
public final class TimezoneUtils
{
	private TimezoneUtils()
	{
	}


	/**
	 * Returns the id the calendar side uses for a time zone: {@link Time#TIMEZONE_UTC} for the aliases of UTC (like "Etc/UTC" or "GMT"), else the
	 * id {@link TimeZoneMapper} maps it to. Empty ids are returned as they are.
	 */
	public static String normalize(String timezone)
	{
		if (TextUtils.isEmpty(timezone))
		{
			return timezone;
		}
		TimeZone zone = TimeZone.getTimeZone(timezone);
		if (timezone.equals(zone.getID()) && (timezone.indexOf('/') < 0 || timezone.startsWith("Etc/")) && zone.getRawOffset() == 0 && !zone.useDaylightTime())
		{
			return Time.TIMEZONE_UTC;
		}
		return TimeZoneMapper.getTimeZoneId(timezone);
	}
}
