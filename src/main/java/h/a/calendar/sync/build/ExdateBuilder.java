/*
 * Row data that writes the given exception times into EXDATE as a single comma-joined string.
 */
package h.a.calendar.sync.build;

import android.provider.CalendarContract.Events;
import android.text.TextUtils;

import h.a.a.g.g.StringValue;
import h.a.a.g.g.DelegatingData;
import h.a.n.f.c.e_2;
import h.a.v.a_2;

public final class ExdateBuilder extends DelegatingData<Events> {

	public ExdateBuilder(Iterable<a_2> exceptions) {
		// An element whose l() is false is first mapped through b(a_2.b). Other elements are
		// joined as they are.
		super(new StringValue<>(Events.EXDATE,
				TextUtils.join(",", new e_2<>(input -> !input.l() ? input.b(a_2.b) : input, exceptions))));
	}
}
