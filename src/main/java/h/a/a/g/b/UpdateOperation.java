/*
 * Writes to the single row the snapshot references. The row is resolved through the transaction
 * context, the table's query builder is limited to that _id, and the data adds the new values.
 * BulkUpdateOperation covers many rows through a Selection instead.
 */
package h.a.a.g.b;

import android.content.ContentProviderOperation;

import h.a.a.g.c.EqualsSelection;
import h.a.a.g.TableOperation;
import h.a.a.g.RowSnapshot;

import lib.common.android.provider.QueryContext;
import lib.common.android.provider.QueryFilter;

/**
 * Writes the given data to a row.
 */
public final class UpdateOperation<T> implements TableOperation<T>
{
	private final RowSnapshot<T> row;
	private final h.a.a.g.RowData<T> data;


	public UpdateOperation(RowSnapshot<T> row, h.a.a.g.RowData<T> data)
	{
		this.row = row;
		this.data = data;
	}


	@Override
	public ContentProviderOperation.Builder builder(QueryFilter transactionContext)
	{
		return data.updatedBuilder(transactionContext,
			row.table().query(QueryContext.EMPTY, new EqualsSelection<T>("_id", transactionContext.apply(row).id().value())));
	}
}
