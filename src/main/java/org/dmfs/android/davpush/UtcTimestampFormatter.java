package org.dmfs.android.davpush;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Format an UNIX timestamp according to ISO 8601.
 *
 */
public class UtcTimestampFormatter
{

	/**
	 * Locale.US keeps the digits and separators fixed whatever the device locale is.
	 */
	private final static DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    static {
        // always format in UTC
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }


	/**
	 * Format UNIX timestamp as ISO 8601 string.
	 *
	 * @return The UNIX timestamp as ISO 8601 string.
	 */
	public static String formatTimestamp(long timestamp)
	{
		// In UTC the Z pattern yields +0000, which is replaced by the ISO 8601 Z suffix; e.g. 0
		// becomes 1970-01-01T00:00:00Z.
		synchronized (utcFormat)
		{
			return utcFormat.format(new Date(timestamp)).replace("+0000", "Z");
		}
	}
}
