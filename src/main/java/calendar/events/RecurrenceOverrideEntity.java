package calendar.events;

import android.provider.CalendarContract.Events;

import h.a.a.g.RowValues;
import h.a.n.i.c.MappedOptional;
import h.a.n.m.c.DelegatingSingleValue;

import java.util.TimeZone;

/**
 * The original instance time of an overridden instance of a recurring event (all-day if the original was all-day), or {@code null} if there is
 * none.
 */
public final class RecurrenceOverrideEntity extends DelegatingSingleValue<h.a.v.a_2>
{

	public RecurrenceOverrideEntity(final RowValues<Events> reader)
	{
		// ORIGINAL_INSTANCE_TIME is parsed as milliseconds in the event's zone ("UTC" fallback).
		// p() is applied only when ORIGINAL_ALL_DAY is "1". A missing instance time yields null,
		// and a non-numeric one makes Long.parseLong throw.
		super(new h.a.n.m.b.a_2<>(new MappedOptional<>(
			data -> new h.a.n.m.b.a_2<>(reader.getValue(Events.ORIGINAL_ALL_DAY, allDay -> "1".equals(allDay)), false).value() ? data.p() : data,
			reader.getValue(Events.ORIGINAL_INSTANCE_TIME,
				instanceTime -> new h.a.v.a_2(TimeZone.getTimeZone(new h.a.n.m.b.a_2<>(reader.getValue(Events.EVENT_TIMEZONE, EventTimezoneFunction.INSTANCE),
					"UTC").value()), Long.parseLong(instanceTime)))),
			() -> null));
	}


	/*
	 * Identity function used by EventTimezoneFunction.
	 */

	static String passThrough(String eventTimezone)
	{
		return eventTimezone;
	}

}
