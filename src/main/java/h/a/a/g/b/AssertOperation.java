/*
 * Builds the operation for a single row. The row is resolved through the transaction context to
 * get its id, and the table's queryFirst builder is limited to that _id. The data then adds its
 * values to the builder.
 */
package h.a.a.g.b;

import android.content.ContentProviderOperation;

import h.a.a.g.c.EqualsSelection;
import h.a.a.g.TableOperation;
import h.a.a.g.RowData;
import h.a.a.g.RowSnapshot;

import lib.common.android.provider.QueryContext;
import lib.common.android.provider.QueryFilter;

/**
 * Asserts the given data on a row.
 */
public final class AssertOperation<T> implements TableOperation<T>
{
	private final RowSnapshot<T> row;
	private final RowData<T> data;


	public AssertOperation(RowSnapshot<T> row, RowData<T> data)
	{
		this.row = row;
		this.data = data;
	}


	@Override
	public ContentProviderOperation.Builder builder(QueryFilter transactionContext)
	{
		// The id comes from the row as the transaction context resolves it, not straight from the
		// snapshot's values.
		return data.updatedBuilder(transactionContext,
			row.table().queryFirst(QueryContext.EMPTY, new EqualsSelection<T>("_id", transactionContext.apply(row).id().value())));
	}
}
