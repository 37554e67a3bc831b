/*
 * Produces the ordered operations that fold a group of exception rows into their original event.
 * The exceptions' projected values and the original's EXDATE are asserted as read, ahead of any
 * update. Next, the original is marked dirty and its EXDATE is rewritten, and last every exception
 * is marked deleted.
 */
package h.a.calendar.sync.events;

import android.provider.CalendarContract.Events;

import h.a.calendar.sync.build.DirtyFlagBuilder;
import h.a.calendar.sync.build.ExdateBuilder;
import calendar.events.RecurrenceOverrideEntity;
import calendar.events.RecurringEventExceptions;

import h.a.a.g.b.UpdateOperation;
import h.a.a.g.RowSnapshot;
import h.a.l.a.DelegatingIterable;
import h.a.n.f.b.JoinedIterable;

import lib.common.android.provider.SortOrder;

public final class RecurrenceEvents extends DelegatingIterable<h.a.a.g.TableOperation<Events>> {

    /**
     * Columns asserted for each exception. The same projection is used by EventIterable to query
     * the exceptions, so the asserted values are exactly those read.
     */
    public static final SortOrder<Events> EVENT_PROJECTION = new h.a.a.g.d.ColumnProjection<>(
            Events._ID,
            Events.STATUS,
            Events.DELETED,
            Events.ORGANIZER,
            Events.ORIGINAL_INSTANCE_TIME,
            Events.ORIGINAL_ALL_DAY,
            Events.ORIGINAL_ID
    );

    /**
     * The exceptions Iterable is walked three times: for the asserts, for the new EXDATE, and for
     * the deletions. It must therefore yield the same rows on each pass. The new EXDATE joins the
     * values RecurringEventExceptions reads from the original's row with one
     * RecurrenceOverrideEntity value per exception. For example, one existing value plus two
     * exceptions gives three comma-joined entries.
     */
    public RecurrenceEvents(RowSnapshot<Events> original, Iterable<RowSnapshot<Events>> exceptions) {
        super(
                        new JoinedIterable<>(
                                // each exception with its projected values
                                new h.a.n.f.c.e_2<>(
                                        input -> new h.a.a.g.b.AssertOperation<>(input, new h.a.a.g.g.ProjectionValues<>(EVENT_PROJECTION, input.values())), exceptions),
                                new h.a.n.f.d.ArrayIterable<h.a.a.g.TableOperation<Events>>(new h.a.a.g.TableOperation[] {
                                        // the original with its exdate value
                                        new h.a.a.g.b.AssertOperation<>(
                                                original,
                                                new h.a.a.g.g.ProjectionValues<>(new h.a.a.g.d.ColumnProjection<>(Events.EXDATE),
                                                        original.values()
                                                )
                                        ),
                                        // mark the original dirty and rewrite its exdate
                                        new UpdateOperation<>(original,
                                                new h.a.a.g.g.CompositeData<>(
                                                        new DirtyFlagBuilder(),
                                                        new ExdateBuilder(
                                                                new JoinedIterable<>(
                                                                        new RecurringEventExceptions(original.values()),
                                                                        new h.a.n.f.c.e_2<>(
                                                                                input -> new RecurrenceOverrideEntity(input.values()).value(),
                                                                                exceptions
                                                                        )
                                                                )
                                                        )
                                                )
                                        )
                                }),
                                // mark each exception deleted
                                new h.a.n.f.c.e_2<>(
                                        input -> new UpdateOperation<>(input, new h.a.a.g.g.StringValue<>(Events.DELETED, "1")), exceptions)
                        )

        );
    }
}
