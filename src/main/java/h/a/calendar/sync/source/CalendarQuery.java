/*
 * Queries the calendars of one account through the given client, returning the caller's
 * projection.
 */
package h.a.calendar.sync.source;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.provider.CalendarContract.Calendars;

import h.a.a.g.c.AllRowsSelection;
import h.a.a.g.RowSnapshot;
import h.a.a.g.n.query.AccountQueryRunner;
import h.a.a.g.n.query.AccountScopedQueryRunner;
import h.a.a.g.n.query.ProviderQueryRunner;
import h.a.l.a.DelegatingIterable;

import lib.common.android.provider.Selection;
import lib.common.android.provider.SortOrder;

public final class CalendarQuery extends DelegatingIterable<RowSnapshot<Calendars>> {

	/**
	 * With no selection given, every calendar row of the account is returned.
	 */
	public CalendarQuery(ContentProviderClient client, Account account, SortOrder<Calendars> projection) {
		this(client, account, projection, new AllRowsSelection());
	}

	/**
	 * The provider runner is wrapped twice with the same account, first by AccountQueryRunner and
	 * then by AccountScopedQueryRunner, so the account is applied at both layers of the query.
	 */
	public CalendarQuery(ContentProviderClient client, Account account, SortOrder<Calendars> projection, Selection<Calendars> selection) {
		super(
				new h.a.a.g.i.QueriedRows<>(
					// calendars of the given account
					new AccountScopedQueryRunner<>(account,
							new AccountQueryRunner<>(account,
							new ProviderQueryRunner<Calendars>(client, Calendars.CONTENT_URI))),
					projection,
					selection
				)
		);
	}
}
