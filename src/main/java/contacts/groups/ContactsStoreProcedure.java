/*
 * Recreates raw contacts for known contact sources that no longer have one, as rows that are
 * already marked deleted. It compares a sorted list of known sources with the source ids of the
 * account's raw contacts. It queues one insert per unmatched id and commits all the inserts
 * through a contacts provider client in one call. Any exception is logged as a warning and never
 * leaves process.
 */
package contacts.groups;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.ContactsContract;

import h.a.a.g.n.query.ProviderQueryRunner;
import h.a.n.d.a.DiffElementFunction;
import h.a.n.f.a.c_2;
import h.a.n.f.c.e_2;
import h.a.n.l.Procedure;
import app.sync.log.Log2;
import lib.common.android.provider.result.AccountQueryResult;
import lib.common.android.provider.result.ProviderQueryResult;
import app.provider.query.AccountContentQuery;
import app.provider.query.ContentQuery;
import org.dmfs.utils.IntegerValueOperation;

/**
 * Restore missing source entities.
 */
public final class ContactsStoreProcedure implements Procedure<Context>
{
	private final Account account;

	public ContactsStoreProcedure(Account account)
	{
		this.account = account;
	}

	@Override
	public void process(Context context)
	{
		try
		{
			// only runs on Samsung devices
			if (!"Samsung".equalsIgnoreCase(Build.MANUFACTURER))
			{
				// Every other manufacturer returns at once without touching the provider.
				return;
			}

			long startTime = System.currentTimeMillis();

			ContentResolver resolver = context.getContentResolver();

			// The client may be null, which is why the finally block checks it before release.
			ContentProviderClient client = resolver.acquireContentProviderClient(ContactsContract.Contacts.CONTENT_URI);
			try
			{
			h.a.a.g.m.BatchTransaction queue = new h.a.a.g.m.BatchTransaction();

			ContentQuery sourceQuery = new AccountContentQuery(resolver, account);
			// This query runs before the known-sources query that feeds the diff.
			sourceQuery.query(ContactSourceStoreProcedure.LOCK);

			// every id that is only in the first sorted list gets a deleted dummy raw contact
			queue.add(new e_2<>(
				sourceId -> new h.a.a.g.b.InsertOperation<>(new AccountQueryResult<>(account, new ProviderQueryResult<>(ContactsContract.RawContacts.CONTENT_URI)),
					new h.a.a.g.g.CompositeData<>(new h.a.a.g.g.StringValue<>("sourceid", sourceId.toString()), new h.a.a.g.g.StringValue<>("sync1", "dummy"),
						new h.a.a.g.g.StringValue<>("sync2", "dummy"), new IntegerValueOperation<>("deleted", Integer.valueOf(1)))),
				new c_2<>(new e_2(new DiffElementFunction<>((s, s1) -> new h.a.n.i.d.a_2<>(),
					h.a.n.i.d.c_2::new, s -> new h.a.n.i.d.a_2<>()),
					new h.a.n.f.b.SortedDiff<>(sourceQuery.query(ContactSourceStoreProcedure.KNOWN_SOURCES), new SourceIdType(new ProviderQueryRunner<>(client, ContactsContract.RawContacts.CONTENT_URI), account), (s, s1) -> s.compareTo(s1))))));
			// Nothing is written until this commit, so an exception while building the queue
			// leaves the provider unchanged.
			queue.commit(client);
			}
			finally
			{
				if (client != null)
				{
					client.release();
				}
			}

			Log2.info("ContactsStoreProcedure", "Restored missing sources in " + (System.currentTimeMillis() - startTime) + " millis");
		}
		catch (Exception e)
		{
			Log2.warn("ContactsStoreProcedure", "Not restoring contact sources", e);
		}
	}
}
