/*
 * Maps an email address to a server URL using two parallel string-array resources: regex patterns
 * and URL templates at the same index. The first pattern that matches the whole address wins, and
 * its capture groups fill the template's placeholders.
 */
package org.dmfs.carddav.authenticator;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dmfs.carddav.lib.ArrayResources;

public enum UrlMapper{INSTANCE;

	/**
	 * Compiled on the first call and cached for the singleton's lifetime, so later changes to the
	 * pattern resource are not picked up.
	 */
	private Pattern[] patterns;


	public String resolveUrl(Context context, String email)
	{
		Resources resources = context.getResources();

		// create patterns if we don't have any
		if (patterns == null)
		{
			String[] pattern = resources.getStringArray(ArrayResources.url_pattern);

			patterns = new Pattern[pattern.length];
			for (int i = 0, count = pattern.length; i < count; ++i)
			{
				patterns[i] = Pattern.compile(pattern[i]);
			}
		}

		// get values
		String[] value = resources.getStringArray(ArrayResources.url_values);

		for (int i = 0, count = patterns.length; i < count; ++i)
		{
			Matcher m = patterns[i].matcher(email);
			if (m.matches())
			{
				String result = value[i];
				if (result.contains("%"))
				{
					// we need to replace the %s
					String[] s = new String[m.groupCount()];
					for (int j = 0, groups = s.length; j < groups; ++j)
					{
						s[j] = m.group(j + 1);
					}
					result = String.format(Locale.ENGLISH, result, (Object[]) s);
				}
				return result;
			}
		}
		return null;
	}
}
