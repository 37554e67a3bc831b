/*
 * Accepts empty iCalendar content lines and lines whose property name is DTSTAMP, LAST-MODIFIED,
 * CREATED or SEQUENCE, for use as a hash filter.
 */
package org.dmfs.webcal;

import android.text.TextUtils;

import app.scan.rule.digest.HashFilter;

/**
 * Filter for volatile iCalendar resource properties.
 *
 */
class VolatilePropertyFilter implements HashFilter
{

	@Override
	public boolean accepts(String line)
	{
		if (TextUtils.isEmpty(line))
		{
			return true;
		}
		else
		{
			// This is a prefix match, so lines with parameters such as DTSTAMP;VALUE=... also
			// match, while mixed-case names such as Dtstamp do not.
			return
					line.startsWith("DTSTAMP") ||
					line.startsWith("LAST-MODIFIED") ||
					line.startsWith("CREATED") ||
					line.startsWith("SEQUENCE") ||
					line.startsWith("dtstamp") ||
					line.startsWith("last-modified") ||
					line.startsWith("created") ||
					line.startsWith("sequence");
		}
	}

}
