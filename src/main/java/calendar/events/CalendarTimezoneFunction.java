package calendar.events;

import h.a.n.d.c_2;

/**
 * Passes an event's time zone id through unchanged.
 */
public final class CalendarTimezoneFunction implements c_2<String, String>
{

	/**
	 * Shared instance; the private constructor means no other instance can be created.
	 */
	public final static CalendarTimezoneFunction INSTANCE = new CalendarTimezoneFunction();


	private CalendarTimezoneFunction()
	{
	}


	@Override
	public final String value(String data)
	{
		// Returns the id as given, null included, so a missing time zone stays null for the
		// caller's "UTC" fallback.
		return RecurringEventExceptions.passThrough(data);
	}
}
