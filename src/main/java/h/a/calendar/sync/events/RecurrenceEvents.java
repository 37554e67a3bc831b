package h.a.calendar.sync.events;

import android.provider.CalendarContract.Events;

import h.a.calendar.sync.build.DirtyFlagBuilder;
import h.a.calendar.sync.build.ExdateBuilder;
import calendar.events.RecurrenceOverrideEntity;
import calendar.events.RecurringEventExceptions;

import h.a.a.g.b.g_2;
import h.a.a.g.k_2;
import h.a.l.a.a_2;
import h.a.n.f.b.b_2;

import lib.common.android.provider.SortOrder;

/**
 * Operations for one recurring event whose cancelled exceptions are folded into its EXDATE.
 */
public final class RecurrenceEvents extends a_2<h.a.a.g.c_2<Events>> {

    /**
     * EventIterable queries exceptions with this projection, so any column read from an
     * exception's values must be listed here.
     */
    public static final SortOrder<Events> EVENT_PROJECTION = new h.a.a.g.d.e_2<>(
            Events._ID,
            Events.STATUS,
            Events.DELETED,
            Events.ORGANIZER,
            Events.ORIGINAL_INSTANCE_TIME,
            Events.ORIGINAL_ALL_DAY,
            Events.ORIGINAL_ID
    );

    public RecurrenceEvents(k_2<Events> original, Iterable<k_2<Events>> exceptions) {
        // Order: exception rows, the original with its current EXDATE, the original's update, then
        // one deletion per exception.
        super(
                        new b_2<>(
                                // each exception with its projected values
                                new h.a.n.f.c.e_2<>(
                                        input -> new h.a.a.g.b.b_2<>(input, new h.a.a.g.g.e_2<>(EVENT_PROJECTION, input.values())), exceptions),
                                new h.a.n.f.d.a_2<h.a.a.g.c_2<Events>>(new h.a.a.g.c_2[] {
                                        // the original with its exdate value
                                        new h.a.a.g.b.b_2<>(
                                                original,
                                                new h.a.a.g.g.e_2<>(new h.a.a.g.d.e_2<>(Events.EXDATE),
                                                        original.values()
                                                )
                                        ),
                                        // mark the original dirty and rewrite its exdate
                                        new g_2<>(original,
                                                new h.a.a.g.g.c_2<>(
                                                        new DirtyFlagBuilder(),
                                                        new ExdateBuilder(
                                                                new b_2<>(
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
                                        input -> new g_2<>(input, new h.a.a.g.g.b_2<>(Events.DELETED, "1")), exceptions)
                        )

        );
    }
}
