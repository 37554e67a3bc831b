package calendar.events;

import h.a.n.d.c_2;

/**
 * Passes an event's time zone id through unchanged.
 */
public final class EventTimezoneFunction implements c_2<String, String>
{
	/**
	 * Shared instance; the private constructor prevents creating any other.
	 */
	public final static EventTimezoneFunction INSTANCE = new EventTimezoneFunction();


	private EventTimezoneFunction()
	{
	}


	@Override
	public final String value(String data)
	{
		return RecurrenceOverrideEntity.passThrough(data);
	}
}
