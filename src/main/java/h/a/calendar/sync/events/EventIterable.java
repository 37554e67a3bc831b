/*
 * Builds the provider operations that fold an account's cancelled, locally changed exception rows
 * back into their original recurring events. The iterator first selects these exceptions in the
 * account's calendars. It joins them by event id with their attendee e-mails and keeps only those
 * that pass the attendee rule. The survivors are grouped by ORIGINAL_ID. For each group it looks
 * up the original row and lets RecurrenceEvents produce the operations, and all groups' operations
 * are joined into one sequence.
 */
package h.a.calendar.sync.events;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import h.a.calendar.sync.compare.PairComparator;
import h.a.calendar.sync.source.AttendeeQuery;
import h.a.calendar.sync.source.CalendarQuery;
import h.a.calendar.sync.source.EventQuery;

import h.a.a.g.c.EqualsSelection;
import h.a.a.g.c.IsNotNullSelection;
import h.a.a.g.i.CachedRows;
import h.a.a.g.RowSnapshot;
import h.a.a.g.n.query.AccountScopedQueryRunner;
import h.a.a.g.n.query.LabelledQueryRunner;
import h.a.a.g.n.query.ProviderQueryRunner;
import h.a.n.m.d.CollectedElements;

import lib.common.android.provider.QueryRunner;
import lib.common.android.provider.SortOrder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public final class EventIterable implements Iterable<h.a.a.g.TableOperation<Events>> {

	/**
	 * Columns read for each original event: its id, the EXDATE value that RecurrenceEvents asserts
	 * and rewrites, and ALL_DAY and EVENT_TIMEZONE, which travel with the row values handed to
	 * RecurrenceEvents.
	 */
	private static final SortOrder<Events> EVENT_PROJECTION = new h.a.a.g.d.ColumnProjection<>(Events._ID,
			Events.EXDATE,
			Events.ALL_DAY,
			Events.EVENT_TIMEZONE
	);

	/**
	 * Client used for the attendee query in iterator().
	 */
	private final ContentProviderClient client;

	/**
	 * Ids of the account's calendars, used to restrict the exception query.
	 */
	private final Iterable<Long> ids;

	/**
	 * Events runner scoped to the account. It serves both the exception query and the lookup of
	 * original rows.
	 */
	private final QueryRunner<Events> source;

	/**
	 * Calendar ids come from a CalendarQuery limited to the account and projected to _ID, with
	 * each id parsed by Long.parseLong. The events runner is scoped to the same account.
	 */
	public EventIterable(final ContentProviderClient client, final Account account) {
		this(client,
				// ids of the account's calendars
				new h.a.n.f.c.e_2<>(input -> input.values()
						.getValue(Calendars._ID, Long::parseLong)
						.value(), new CalendarQuery(client, account, new h.a.a.g.d.ColumnProjection<>(Calendars._ID))),
				new AccountScopedQueryRunner<>(
					account,
					new ProviderQueryRunner<Events>(client, Events.CONTENT_URI)
				)
		);
	}

	private EventIterable(ContentProviderClient client, Iterable<Long> ids, QueryRunner<Events> source) {
		this.client = client;
		this.ids = ids;
		this.source = source;
	}

	// identity mappings used by the column value functions
	static String attendeeEmailValue(String attendeeEmail) {
		return attendeeEmail;
	}

	static String originalIdValue(String originalId) {
		return originalId;
	}

	static String originalIdKey(String originalId) {
		return originalId;
	}

	static String eventIdKey(String eventId) {
		return eventId;
	}

	static String organizerValue(String organizer) {
		return organizer;
	}

	/**
	 * The events rows feed two places: the EVENT_ID selection of the attendee query and the left
	 * side of the SortedDiff. The diff matches an event's _ID, parsed as a Long, against the left
	 * id of each attendee pair. Each pair's id comes from the first row of its attendee cluster.
	 * List.equals makes the collected ArrayList equal to the singleton list only when it holds
	 * exactly the organizer's e-mail. So attendees ["a@x"] with organizer "a@x" pass, while
	 * ["a@x","b@x"] or ["a@x","a@x"] do not. ORIGINAL_ID must be a decimal number, or
	 * Long.parseLong throws NumberFormatException. A RecurrenceEvents is built only when the
	 * original lookup yields a first row.
	 */
	@Override
	public Iterator<h.a.a.g.TableOperation<Events>> iterator() {
		// Exceptions are read with RecurrenceEvents.EVENT_PROJECTION, so each row carries the
		// ORGANIZER and ORIGINAL_ID values that the later filtering and grouping read.
		final CachedRows<Events> events = new CachedRows<>(new EventQuery(new LabelledQueryRunner<>(Events._ID, source),
				RecurrenceEvents.EVENT_PROJECTION,
				new h.a.a.g.c.AllOfSelection<>(
						new IsNotNullSelection<>(Events.ORIGINAL_ID),
						new IsNotNullSelection<>(Events.ORGANIZER),
						// locally changed
						new EqualsSelection<>(Events.DIRTY, 1),
						// bound by calendar ids
						new h.a.a.g.c.InSelection<>(Events.CALENDAR_ID, ids),
						// not deleted
						new EqualsSelection<>(Events.DELETED, 0),
						// cancelled only
						new EqualsSelection<>(Events.STATUS, Events.STATUS_CANCELED)
				)
		));
		// attendees of these events
		final AttendeeQuery attendees = new AttendeeQuery(
				client,
				new h.a.a.g.d.ColumnProjection<>(Attendees.EVENT_ID, Attendees.ATTENDEE_EMAIL),
				new h.a.a.g.c.InSelection<>(Attendees.EVENT_ID, events), Attendees.EVENT_ID);
		// pairs of event id and the e-mails of the event's attendees
		final Iterable<h.a.n.j.Pair<Long, Collection<String>>> eventAttendees = new h.a.n.f.c.e_2<>(
				attendeeRows -> new h.a.n.j.a.ValuePair<>(
						new h.a.n.i.a.FirstElement<>(attendeeRows).value().values()
								.getValue(Attendees.EVENT_ID, Long::parseLong)
								.value(),
						(Collection<String>) new CollectedElements<>(
								ArrayList::new,
								new h.a.n.f.c.e_2<>(row -> (String) row.values()
										.getValue(Attendees.ATTENDEE_EMAIL, AttendeeEmailFunction.INSTANCE)
										.value(), attendeeRows)
						).value()
				),
				new h.a.n.f.c.Clusters<>(
						new h.a.n.b.a.KeyComparator<>(
								row -> (String) row.values()
										.getValue(Attendees.EVENT_ID, EventIdFunction.INSTANCE)
										.value()
						),
						attendees
				)
		);
		/*
		 * Events are joined with their attendees by event id:
		 * 	+ an event with attendees is kept only if its organizer is its sole attendee
		 * 	+ an event without attendees is kept
		 * 	+ attendees without an event are skipped
		 */
		final Iterable<RowSnapshot<Events>> replaces = new h.a.n.f.a.c_2<>(
				new h.a.n.f.c.e_2<>(
						new h.a.n.d.a.DiffElementFunction<>(
								(entity, keys) -> new h.a.n.i.a.FilteredOptional<>(
										item -> keys.right()
												.equals(Collections.singletonList((String) item.values()
														.getValue(Events.ORGANIZER, OrganizerFunction.INSTANCE)
														.value()))
										, entity),
								h.a.n.i.d.c_2::new,
								result -> new h.a.n.i.d.a_2<>()
						),
						new h.a.n.f.b.SortedDiff<>(
								events,
								eventAttendees,
								new PairComparator<>(
										row -> row.values()
												.getValue(Events._ID, Long::parseLong)
												.value(),
										h.a.n.j.Pair::left
								)
						)
				)
		);
		// for each group of exceptions with the same original_id, query the original and build its operations
		return new h.a.n.f.b.JoinedIterable<>(
				new h.a.n.f.a.c_2<>(
						new h.a.n.f.c.e_2<>(
								exceptions -> new h.a.n.i.c.MappedOptional<>(
										original -> new RecurrenceEvents(original, exceptions),
										new h.a.n.i.a.FirstElement<>(
												new h.a.a.g.i.QueriedRows<>(
														source,
														EVENT_PROJECTION,
														new h.a.a.g.c.InSelection<>(Events._ID,
																new h.a.n.f.c.e_2<>(
																		row -> Long.parseLong((String) row.values()
																				.getValue(Events.ORIGINAL_ID, OriginalIdParser.INSTANCE)
																				.value()),
																		exceptions
																)
														)
												)
										)
								),
								new h.a.n.f.c.Clusters<>(
										new h.a.n.b.a.KeyComparator<>(
												// key by original_id
												row -> (String) row.values()
														.getValue(Events.ORIGINAL_ID, OriginalIdFunction.INSTANCE)
														.value()
										),
										replaces
								)
						)
				)
		).iterator();
	}
}
