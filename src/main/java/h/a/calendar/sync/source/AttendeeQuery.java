package h.a.calendar.sync.source;

import android.content.ContentProviderClient;
import android.provider.CalendarContract.Attendees;

import h.a.a.g.e_2;
import h.a.a.g.f_2;
import h.a.a.g.i.c_2;
import h.a.a.g.n.query.d_2;

public final class AttendeeQuery extends c_2<Attendees> {

	/**
	 * attendeeIdReference names the column linking attendee rows to events; EventIterable passes
	 * Attendees.EVENT_ID.
	 */
	public AttendeeQuery(ContentProviderClient client, f_2<Attendees> projection, e_2<Attendees> selection, String attendeeIdReference) {
		super(
				new h.a.a.g.i.f_2<>(
					new d_2<>(attendeeIdReference,
							new h.a.a.c.c.a_2(client)),
						projection,
						selection
				)
		);
	}
}
