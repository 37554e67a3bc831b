/*
 * Column value function that casts the raw ORIGINAL_ID value to a String and uses it unchanged as
 * a grouping key.
 */
package h.a.calendar.sync.events;

import h.a.n.d.c_2;

public final class OriginalIdFunction implements c_2 {

	public static final OriginalIdFunction INSTANCE = new OriginalIdFunction();

	private OriginalIdFunction() {
	}

	@Override
	public final Object value(Object o) {
		String originalId = (String) o;
		EventIterable.originalIdKey(originalId);
		return originalId;
	}
}
