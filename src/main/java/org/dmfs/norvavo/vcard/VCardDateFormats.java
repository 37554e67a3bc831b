/*
 * Formats and parses vCard dates in UTC, writing yyyy-MM-dd and reading either dashed or compact
 * input. Parsing first normalises the input to yyyyMMdd. SimpleDateFormat keeps mutable state, and
 * both instances are shared static fields, so both methods are synchronized.
 */
package org.dmfs.norvavo.vcard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class for properly formatting dates in vCard-compatible format.
 *
 */
public class VCardDateFormats
{
	private final static TimeZone utcZone = TimeZone.getTimeZone("UTC");
	private final static SimpleDateFormat compactDateFormat = new SimpleDateFormat(
		"yyyyMMdd", Locale.US);
	private final static SimpleDateFormat dashedDateFormat = new SimpleDateFormat(
		"yyyy-MM-dd", Locale.US);
	/**
	 * Only the leading date is matched, and each dash is optional on its own, so input with just
	 * one dash also matches and any time part that follows is ignored.
	 */
	private final static Pattern datePattern = Pattern.compile(
		"^((\\d{4})-?(\\d\\d)-?(\\d\\d))");

	public static synchronized String format(Date date)
	{
		// The zone is set on every call, so output is in UTC whatever the default zone is.
		dashedDateFormat.setTimeZone(utcZone);
		return dashedDateFormat.format(date);
	}

	public static synchronized Date parse(String date) throws ParseException
	{
		Matcher m = datePattern.matcher(date);

		if(m.lookingAt() == false)
			throw new ParseException(
				"invalid date format in \"" + date + "\"", 0);

		compactDateFormat.setTimeZone(utcZone);
		// Groups 2 to 4 are the year, month and day, joined without dashes for the compact parser.
		return compactDateFormat.parse(m.group(2)
			+ m.group(3) + m.group(4));
	}
}
