package h.a.a.g.b;

import android.content.ContentProviderOperation;

import h.a.a.g.c_2;
import h.a.a.g.g_2;

import lib.common.android.provider.QueryContext;
import lib.common.android.provider.QueryFilter;
import lib.common.android.provider.QueryResult;

/**
 * Inserts a row with the given data into a table.
 */
public final class e_2<T> implements c_2<T>
{
	private final QueryResult<T> table;
	private final g_2<T> data;


	public e_2(QueryResult<T> table, g_2<T> data)
	{
		this.table = table;
		this.data = data;
	}


	@Override
	public ContentProviderOperation.Builder builder(QueryFilter transactionContext)
	{
		return data.updatedBuilder(transactionContext, table.query(QueryContext.EMPTY));
	}
}
