package h.a.a.g.b;

import android.content.ContentProviderOperation;

import h.a.a.g.c.j;
import h.a.a.g.c_2;
import h.a.a.g.k_2;

import lib.common.android.provider.QueryContext;
import lib.common.android.provider.QueryFilter;

/**
 * Writes the given data to a row.
 */
public final class g_2<T> implements c_2<T>
{
	private final k_2<T> row;
	private final h.a.a.g.g_2<T> data;


	public g_2(k_2<T> row, h.a.a.g.g_2<T> data)
	{
		this.row = row;
		this.data = data;
	}


	@Override
	public ContentProviderOperation.Builder builder(QueryFilter transactionContext)
	{
		return data.updatedBuilder(transactionContext,
			row.table().query(QueryContext.EMPTY, new j<T>("_id", transactionContext.apply(row).id().value())));
	}
}
