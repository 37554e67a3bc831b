package h.a.calendar.sync.source;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.provider.CalendarContract.Calendars;

import h.a.a.g.c.g_2;
import h.a.a.g.e_2;
import h.a.a.g.f_2;
import h.a.a.g.i.c_2;

public final class CalendarQuery extends c_2<Calendars> {

	public CalendarQuery(ContentProviderClient client, Account account, f_2<Calendars> projection) {
		this(client, account, projection, new g_2());
	}

	/**
	 * The account is given to both wrappers around the provider client, so only that account's
	 * calendars are returned.
	 */
	public CalendarQuery(ContentProviderClient client, Account account, f_2<Calendars> projection, e_2<Calendars> selection) {
		super(
				new h.a.a.g.i.f_2<>(
					// calendars of the given account
					new h.a.a.g.n.e_2<>(account,
							new h.a.a.g.n.a_2<>(account,
							new h.a.a.c.c.b_2(client))),
					projection,
					selection
				)
		);
	}
}
