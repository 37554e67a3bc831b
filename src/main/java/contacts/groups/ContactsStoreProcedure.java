package contacts.groups;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.ContactsContract;

import app.functional.functions.diff.DiffMapping;
import app.functional.iterables.adapters.PresentElements;
import app.functional.iterables.composite.SortedDiff;
import app.functional.iterables.decorators.MappedIterable;
import app.functional.optionals.simple.EmptyOptional;
import app.functional.optionals.simple.ValueOptional;
import app.functional.procedures.Procedure;
import app.log.Log2;
import app.provider.batch.OperationsQueue;
import app.provider.batch.accounts.AccountQueryResult;
import app.provider.batch.operations.InsertOperation;
import app.provider.batch.queues.ClientOperationsQueue;
import app.provider.batch.values.CompositeValues;
import app.provider.batch.values.StringValue;
import app.provider.contacts.tables.RawContactsTable;
import app.provider.contacts.views.RawContactsView;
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
				return;
			}

			long startTime = System.currentTimeMillis();

			ContentResolver resolver = context.getContentResolver();

			ContentProviderClient client = resolver.acquireContentProviderClient(ContactsContract.Contacts.CONTENT_URI);
			OperationsQueue queue = new ClientOperationsQueue(client, 262144);

			ContentQuery sourceQuery = new AccountContentQuery(resolver, account);
			// Called before the diff is built. Its result is not used.
			sourceQuery.query(ContactSourceStoreProcedure.lock);

			// every id that is only in the first sorted list gets a deleted dummy raw contact
			queue.enqueue(new MappedIterable<>(
				sourceId -> new InsertOperation<>(new AccountQueryResult<>(account, new RawContactsTable()),
					new CompositeValues<>(new StringValue("sourceid", sourceId.toString()), new StringValue("sync1", "dummy"),
						new StringValue("sync2", "dummy"), new IntegerValueOperation("deleted", Integer.valueOf(1)))),
				new PresentElements<>(new MappedIterable(new DiffMapping<>((s, s1) -> new EmptyOptional<>(),
					ValueOptional::new, s -> new EmptyOptional<>()),
					new SortedDiff<>(sourceQuery.query(ContactSourceStoreProcedure.KNOWN_SOURCES), new AccountSourceIds(new RawContactsView(client), account), (s, s1) -> s.compareTo(s1))))));
			queue.flush();

			Log2.info("ContactsStoreProcedure", "Restored missing sources in " + (System.currentTimeMillis() - startTime) + " millis");
		}
		catch (Exception e)
		{
			Log2.warn("ContactsStoreProcedure", "Not restoring contact sources", e);
		}
	}
}
