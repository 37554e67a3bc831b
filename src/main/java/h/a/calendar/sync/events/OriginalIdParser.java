/*
 * Returns the raw ORIGINAL_ID value cast to a String without parsing it. The caller in
 * EventIterable converts it with Long.parseLong.
 */
package h.a.calendar.sync.events;

import h.a.n.d.c_2;

public final class OriginalIdParser implements c_2 {

	public static final OriginalIdParser INSTANCE = new OriginalIdParser();

	private OriginalIdParser() {
	}

	@Override
	public final Object value(Object o) {
		String originalId = (String) o;
		EventIterable.originalIdValue(originalId);
		return originalId;
	}
}
