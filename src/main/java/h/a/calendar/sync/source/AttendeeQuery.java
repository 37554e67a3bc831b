/*
 * Queries attendee rows through the given client, using the caller's projection and selection.
 */
package h.a.calendar.sync.source;

import android.content.ContentProviderClient;
import android.provider.CalendarContract.Attendees;

import h.a.a.g.RowSnapshot;
import h.a.a.g.n.query.LabelledQueryRunner;
import h.a.a.g.n.query.ProviderQueryRunner;
import h.a.l.a.DelegatingIterable;

import lib.common.android.provider.Selection;
import lib.common.android.provider.SortOrder;

public final class AttendeeQuery extends DelegatingIterable<RowSnapshot<Attendees>> {

	/**
	 * The runner is labelled with attendeeIdReference. EventIterable passes Attendees.EVENT_ID,
	 * the column it later clusters and pairs attendee rows by.
	 */
	public AttendeeQuery(ContentProviderClient client, SortOrder<Attendees> projection, Selection<Attendees> selection, String attendeeIdReference) {
		super(
				new h.a.a.g.i.QueriedRows<>(
					new LabelledQueryRunner<>(attendeeIdReference,
							new ProviderQueryRunner<Attendees>(client, Attendees.CONTENT_URI)),
						projection,
						selection
				)
		);
	}
}
