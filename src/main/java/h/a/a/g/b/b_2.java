package h.a.a.g.b;

import android.content.ContentProviderOperation;

import h.a.a.g.c.j;
import h.a.a.g.c_2;
import h.a.a.g.g_2;
import h.a.a.g.k_2;

import lib.common.android.provider.QueryContext;
import lib.common.android.provider.QueryFilter;

/**
 * Asserts the given data on a row.
 */
public final class b_2<T> implements c_2<T>
{
	private final k_2<T> row;
	private final g_2<T> data;


	public b_2(k_2<T> row, g_2<T> data)
	{
		this.row = row;
		this.data = data;
	}


	@Override
	public ContentProviderOperation.Builder builder(QueryFilter transactionContext)
	{
		return data.updatedBuilder(transactionContext,
			row.table().queryFirst(QueryContext.EMPTY, new j<T>("_id", transactionContext.apply(row).id().value())));
	}
}
