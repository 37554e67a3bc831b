/*
 * Row data that sets the event's DIRTY column to 1, ignoring the input it receives.
 */
package h.a.calendar.sync.build;

import android.provider.CalendarContract.Events;

import h.a.a.g.g.DelegatingData;

public final class DirtyFlagBuilder extends DelegatingData<Events> {

	public DirtyFlagBuilder() {
		super((input, builder) -> builder.withValue(Events.DIRTY, 1));
	}
}
