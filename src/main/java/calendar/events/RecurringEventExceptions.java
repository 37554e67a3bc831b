package calendar.events;

import android.provider.CalendarContract.Events;

import h.a.a.g.RowValues;
import h.a.l.a.DelegatingIterable;
import h.a.l.EmptyIterable;
import h.a.l.SeparatedParts;
import h.a.n.f.c.e_2;

/**
 * The exception dates of a recurring event, parsed in the event's time zone ("UTC" if it has none).
 */
public final class RecurringEventExceptions extends DelegatingIterable<h.a.v.a_2>
{

	public RecurringEventExceptions(final RowValues<Events> reader)
	{
		// Each EXDATE entry, split at commas, is parsed in the event's EVENT_TIMEZONE, falling
		// back to "UTC" when the event has none.
		super(new e_2<>(
			exdate -> h.a.v.a_2.a(new h.a.n.m.b.a_2<>(reader.getValue(Events.EVENT_TIMEZONE, CalendarTimezoneFunction.INSTANCE), "UTC").value(),
				exdate.toString()),
			new h.a.n.m.b.a_2<>(reader.getValue(Events.EXDATE, data -> new SeparatedParts(data, ',')), EmptyIterable.instance()).value()));
	}


	/*
	 * Identity function used by CalendarTimezoneFunction.
	 */

	static String passThrough(String eventTimezone)
	{
		// Returns its argument unchanged, null included.
		return eventTimezone;
	}

}
