/*
 * Column value function that casts the raw attendee e-mail value to a String and returns it
 * unchanged.
 */
package h.a.calendar.sync.events;

import h.a.n.d.c_2;

public final class AttendeeEmailFunction implements c_2 {

	public static final AttendeeEmailFunction INSTANCE = new AttendeeEmailFunction();

	private AttendeeEmailFunction() {
	}

	@Override
	public final Object value(Object o) {
		String attendeeEmail = (String) o;
		EventIterable.attendeeEmailValue(attendeeEmail);
		return attendeeEmail;
	}
}
