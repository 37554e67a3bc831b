/*
 * Holds a UTC offset property as ±hhmm text and converts between that text and a count of
 * milliseconds.
 */
package org.dmfs.norvavo.icalendar;

import android.util.Log;

import norvavo.parser.ContentLine;
import norvavo.parser.exceptions.ValidationException;

import org.dmfs.utils.DecodingException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OffsetEntity extends VCalendarEntity
{
	/**
	 * Matches a sign, two hour digits and two minute digits; find also accepts them inside a
	 * longer value.
	 */
	private final Pattern	pattern	= Pattern.compile("([+-])(\\d{2})(\\d{2})");


	public OffsetEntity(ContentLine contentLine)
	{
		super(contentLine);
		try
		{
			this.line.validate();
		}
		catch (ValidationException e)
		{
			e.printStackTrace();
		}
		catch (DecodingException e)
		{
			e.printStackTrace();
		}
	}


	public OffsetEntity(String group, String name, Long offset)
	{
		super(new ContentLine(group, name));
		// Example: 5400000 ms gives "+", "01" and 90 % 60 = 30, so "+0130".
		line.setValue(String.format("%s%02d%02d", offset < 0 ? "-" : "+", Math.abs(offset / (60L * 60L * 1000L)),
						Math.abs((offset / (60L * 1000L)) % 60L)));
	}


	public Long getOffset()
	{
		Matcher matcher = pattern.matcher(line.getValue());
		if (matcher.find())
		{
			// Example: "-0500" gives -1 × (5 × 60 + 0) × 60 × 1000 = -18000000 ms.
			return ("-".equals(matcher.group(1)) ? -1 : +1)
							* ((Long.parseLong(matcher.group(2)) * 60L + Long.parseLong(matcher.group(3))) * 60L * 1000L);
		}
		else
		{
			Log.e("org.dmfs.norvavo.icalendar.OffsetEntity", "can not parse offset value \"" + line.getValue()
							+ "\"");
			// A value with no ±hhmm part is logged, and the method returns null.
			return null;
		}
	}
}
