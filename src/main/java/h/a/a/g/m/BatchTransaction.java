package h.a.a.g.m;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import h.a.a.g.TableOperation;
import h.a.a.g.m.filter.PassThroughFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * A transaction of the operations of several batches, which are applied in one batch when it is committed.
 */
public final class BatchTransaction
{
	private final List<Iterable<? extends TableOperation<?>>> batches = new ArrayList<>();


	public BatchTransaction add(Iterable<? extends TableOperation<?>> batch)
	{
		batches.add(batch);
		return this;
	}


	/**
	 * Builds the operations of all batches and applies them to the given client. The batches are iterated at this point, not before.
	 */
	public void commit(ContentProviderClient client) throws RemoteException, OperationApplicationException
	{
		ArrayList<ContentProviderOperation> operations = new ArrayList<>();
		for (Iterable<? extends TableOperation<?>> batch : batches)
		{
			for (TableOperation<?> operation : batch)
			{
				operations.add(operation.builder(PassThroughFilter.INSTANCE).build());
			}
		}
		batches.clear();
		if (!operations.isEmpty())
		{
			client.applyBatch(operations);
		}
	}
}
