package app.recur;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A recurrence rule (RRULE value) parsed into its parts. {@link #toString()} writes the parts in the order they were given.
 */
public final class RecurRule
{
	/**
	 * How strictly a rule is parsed.
	 */
	public enum Mode
	{
		/**
		 * Every part must be valid as RFC 5545 defines it.
		 */
		RFC5545_STRICT,
		/**
		 * Empty, unknown and repeated parts are dropped and names may be in any case, as many RFC 2445 clients write them.
		 * Invalid values of known parts are still errors.
		 */
		RFC2445_LAX
	}

	private final static List<String> FREQUENCIES = Arrays.asList("SECONDLY", "MINUTELY", "HOURLY", "DAILY", "WEEKLY", "MONTHLY", "YEARLY");
	private final static List<String> WEEKDAYS = Arrays.asList("SU", "MO", "TU", "WE", "TH", "FR", "SA");

	/**
	 * The name of each part with the range of its numbers, {0, 0} for parts that are no number lists.
	 */
	private final static Map<String, int[]> PARTS = new LinkedHashMap<String, int[]>();

	static
	{
		PARTS.put("FREQ", new int[] { 0, 0 });
		PARTS.put("UNTIL", new int[] { 0, 0 });
		PARTS.put("COUNT", new int[] { 1, Integer.MAX_VALUE });
		PARTS.put("INTERVAL", new int[] { 1, Integer.MAX_VALUE });
		PARTS.put("BYSECOND", new int[] { 0, 60 });
		PARTS.put("BYMINUTE", new int[] { 0, 59 });
		PARTS.put("BYHOUR", new int[] { 0, 23 });
		PARTS.put("BYDAY", new int[] { 0, 0 });
		PARTS.put("BYMONTHDAY", new int[] { -31, 31 });
		PARTS.put("BYYEARDAY", new int[] { -366, 366 });
		PARTS.put("BYWEEKNO", new int[] { -53, 53 });
		PARTS.put("BYMONTH", new int[] { 1, 12 });
		PARTS.put("BYSETPOS", new int[] { -366, 366 });
		PARTS.put("WKST", new int[] { 0, 0 });
	}

	private final Map<String, String> parts = new LinkedHashMap<String, String>();


	public RecurRule(String rule, Mode mode) throws RecurRuleException
	{
		boolean strict = mode == Mode.RFC5545_STRICT;
		for (String part : rule.split(";"))
		{
			int eq = part.indexOf('=');
			String name = eq < 0 ? part : part.substring(0, eq);
			if (!strict)
			{
				name = name.toUpperCase(Locale.ENGLISH);
			}
			if (eq < 0 || !PARTS.containsKey(name) || parts.containsKey(name))
			{
				if (strict)
				{
					throw new RecurRuleException("invalid part '" + part + "' in " + rule);
				}
				continue;
			}
			String value = strict ? part.substring(eq + 1) : part.substring(eq + 1).toUpperCase(Locale.ENGLISH);
			validate(name, value, rule);
			parts.put(name, value);
		}
		if (!parts.containsKey("FREQ"))
		{
			throw new RecurRuleException("missing FREQ in " + rule);
		}
		if (parts.containsKey("UNTIL") && parts.containsKey("COUNT"))
		{
			throw new RecurRuleException("UNTIL and COUNT in " + rule);
		}
	}


	private static void validate(String name, String value, String rule) throws RecurRuleException
	{
		boolean valid;
		if ("FREQ".equals(name))
		{
			valid = FREQUENCIES.contains(value);
		}
		else if ("WKST".equals(name))
		{
			valid = WEEKDAYS.contains(value);
		}
		else if ("UNTIL".equals(name))
		{
			valid = value.matches("\\d{8}(T\\d{6}Z?)?");
		}
		else if ("BYDAY".equals(name))
		{
			valid = true;
			for (String day : value.split(",", -1))
			{
				valid &= day.length() >= 2 && WEEKDAYS.contains(day.substring(day.length() - 2))
					&& day.substring(0, day.length() - 2).matches("([+-]?([1-9]|[1-4]\\d|5[0-3]))?");
			}
		}
		else
		{
			int[] range = PARTS.get(name);
			valid = true;
			for (String number : value.split(",", -1))
			{
				try
				{
					int n = Integer.parseInt(number.startsWith("+") ? number.substring(1) : number);
					valid &= n >= range[0] && n <= range[1] && (n != 0 || range[0] >= 0);
				}
				catch (NumberFormatException e)
				{
					valid = false;
				}
			}
		}
		if (!valid)
		{
			throw new RecurRuleException("invalid " + name + " '" + value + "' in " + rule);
		}
	}


	/**
	 * Returns the first day of the week, "MO" unless the rule says otherwise.
	 */
	public String getOption()
	{
		String weekStart = parts.get("WKST");
		return weekStart == null ? "MO" : weekStart;
	}


	/**
	 * Sets the first day of the week. If <code>explicit</code> is <code>true</code> it is written even when it is the default "MO".
	 */
	public void setOption(String weekStart, boolean explicit)
	{
		if (explicit || !"MO".equals(weekStart))
		{
			parts.put("WKST", weekStart);
		}
		else
		{
			parts.remove("WKST");
		}
	}


	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder(64);
		for (Map.Entry<String, String> part : parts.entrySet())
		{
			if (result.length() > 0)
			{
				result.append(';');
			}
			result.append(part.getKey()).append('=').append(part.getValue());
		}
		return result.toString();
	}
}
