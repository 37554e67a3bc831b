package h.a.a.g.m;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import h.a.a.g.c_2;
import h.a.a.g.m.filter.PassThroughFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * A transaction of the operations of several batches, which are applied in one batch when it is committed.
 */
public final class b_2
{
	private final List<Iterable<? extends c_2<?>>> batches = new ArrayList<>();


	public b_2 add(Iterable<? extends c_2<?>> batch)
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
		for (Iterable<? extends c_2<?>> batch : batches)
		{
			for (c_2<?> operation : batch)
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
