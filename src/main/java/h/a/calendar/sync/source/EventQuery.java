package h.a.calendar.sync.source;

import android.provider.CalendarContract.Events;

import h.a.a.g.c.o;
import h.a.a.g.e_2;
import h.a.a.g.f_2;
import h.a.a.g.i.c_2;
import h.a.a.g.q;

public final class EventQuery extends c_2<Events> {

	/**
	 * The caller's selection is always combined with an ORIGINAL_ID condition, which EventIterable
	 * also repeats.
	 */
	public EventQuery(q<Events> source, f_2<Events> projection, e_2<Events> selection) {
		super(
			new h.a.a.g.i.f_2<>(
					source,
						projection,
						new h.a.a.g.c.f_2<>(
							new o<>(Events.ORIGINAL_ID),
							selection
						)
		));
	}
}
