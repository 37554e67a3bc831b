/*
 * Builds one operation that covers every row the selection matches, rather than one operation per
 * row. table.query with the selection supplies the builder, and the data adds the values. With
 * AllRowsSelection, every row of the table is written.
 */
package h.a.a.g.b;

import android.content.ContentProviderOperation;

import h.a.a.g.RowData;

import lib.common.android.provider.QueryContext;
import lib.common.android.provider.QueryFilter;
import lib.common.android.provider.QueryResult;
import lib.common.android.provider.Selection;

/**
 * Writes the given data to all rows of a table that match a {@link Selection}.
 */
public final class BulkUpdateOperation<T> implements h.a.a.g.TableOperation<T>
{
	private final QueryResult<T> table;
	private final RowData<T> data;
	private final Selection<? super T> selection;


	public BulkUpdateOperation(QueryResult<T> table, RowData<T> data, Selection<? super T> selection)
	{
		this.table = table;
		this.data = data;
		this.selection = selection;
	}


	@Override
	public ContentProviderOperation.Builder builder(QueryFilter transactionContext)
	{
		// Unlike UpdateOperation, no row is resolved through the transaction context; the
		// selection is passed to the table as it is.
		return data.updatedBuilder(transactionContext, table.query(QueryContext.EMPTY, selection));
	}
}
