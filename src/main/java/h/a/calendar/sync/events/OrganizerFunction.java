/*
 * Column value function that casts the raw ORGANIZER value to a String and returns it unchanged.
 */
package h.a.calendar.sync.events;

import h.a.n.d.c_2;

public final class OrganizerFunction implements c_2 {

	public static final OrganizerFunction INSTANCE = new OrganizerFunction();

	private OrganizerFunction() {
	}

	@Override
	public final Object value(Object o) {
		String organizer = (String) o;
		EventIterable.organizerValue(organizer);
		return organizer;
	}
}
