/*
 * Builds a delete for the one row the snapshot references. The row is selected by _id after it is
 * resolved through the transaction context.
 */
package h.a.a.g.b;

import android.content.ContentProviderOperation;

import h.a.a.g.c.EqualsSelection;
import h.a.a.g.TableOperation;
import h.a.a.g.RowSnapshot;

import lib.common.android.provider.QueryContext;
import lib.common.android.provider.QueryFilter;

/**
 * Deletes a row.
 */
public final class DeleteOperation<T> implements TableOperation<T>
{
	private final RowSnapshot<T> row;


	public DeleteOperation(RowSnapshot<T> row)
	{
		this.row = row;
	}


	@Override
	public ContentProviderOperation.Builder builder(QueryFilter transactionContext)
	{
		// No RowData is involved, so the queryAll builder is returned without added values.
		return row.table().queryAll(QueryContext.EMPTY, new EqualsSelection<T>("_id", transactionContext.apply(row).id().value()));
	}
}
