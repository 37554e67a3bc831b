package h.a.a.g.b;

import android.content.ContentProviderOperation;

import h.a.a.g.g_2;

import lib.common.android.provider.QueryContext;
import lib.common.android.provider.QueryFilter;
import lib.common.android.provider.QueryResult;
import lib.common.android.provider.Selection;

/**
 * Writes the given data to all rows of a table that match a {@link Selection}.
 */
public final class c_2<T> implements h.a.a.g.c_2<T>
{
	private final QueryResult<T> table;
	private final g_2<T> data;
	private final Selection<? super T> selection;


	public c_2(QueryResult<T> table, g_2<T> data, Selection<? super T> selection)
	{
		this.table = table;
		this.data = data;
		this.selection = selection;
	}


	@Override
	public ContentProviderOperation.Builder builder(QueryFilter transactionContext)
	{
		return data.updatedBuilder(transactionContext, table.query(QueryContext.EMPTY, selection));
	}
}
