/*
 * Builds an insert into the table. A query with no selection supplies the builder, and the data
 * fills in every column value, so the new row's contents come only from the data.
 */
package h.a.a.g.b;

import android.content.ContentProviderOperation;

import h.a.a.g.TableOperation;
import h.a.a.g.RowData;

import lib.common.android.provider.QueryContext;
import lib.common.android.provider.QueryFilter;
import lib.common.android.provider.QueryResult;

/**
 * Inserts a row with the given data into a table.
 */
public final class InsertOperation<T> implements TableOperation<T>
{
	private final QueryResult<T> table;
	private final RowData<T> data;


	public InsertOperation(QueryResult<T> table, RowData<T> data)
	{
		this.table = table;
		this.data = data;
	}


	@Override
	public ContentProviderOperation.Builder builder(QueryFilter transactionContext)
	{
		// Nothing here refers to an existing row or id, so no transaction context lookup is
		// needed.
		return data.updatedBuilder(transactionContext, table.query(QueryContext.EMPTY));
	}
}
