/*
 * Column value function that casts the raw event id value to a String and returns it unchanged.
 */
package h.a.calendar.sync.events;

import h.a.n.d.c_2;

public final class EventIdFunction implements c_2 {

	public static final EventIdFunction INSTANCE = new EventIdFunction();

	private EventIdFunction() {
	}

	@Override
	public final Object value(Object o) {
		String eventId = (String) o;
		EventIterable.eventIdKey(eventId);
		return eventId;
	}
}
