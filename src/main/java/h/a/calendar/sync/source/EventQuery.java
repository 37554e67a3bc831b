/*
 * Queries event rows that have an ORIGINAL_ID, that is, exception rows of recurring events.
 */
package h.a.calendar.sync.source;

import android.provider.CalendarContract.Events;

import h.a.a.g.c.IsNotNullSelection;
import h.a.a.g.RowSnapshot;
import h.a.l.a.DelegatingIterable;

import lib.common.android.provider.QueryRunner;
import lib.common.android.provider.Selection;
import lib.common.android.provider.SortOrder;

public final class EventQuery extends DelegatingIterable<RowSnapshot<Events>> {

	/**
	 * The ORIGINAL_ID not-null condition is always combined with the caller's selection by
	 * AllOfSelection. Any selection passed in can only narrow the result further.
	 */
	public EventQuery(QueryRunner<Events> source, SortOrder<Events> projection, Selection<Events> selection) {
		super(
			new h.a.a.g.i.QueriedRows<>(
					source,
						projection,
						new h.a.a.g.c.AllOfSelection<>(
							new IsNotNullSelection<>(Events.ORIGINAL_ID),
							selection
						)
		));
	}
}
