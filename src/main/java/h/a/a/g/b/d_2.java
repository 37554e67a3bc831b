package h.a.a.g.b;

import android.content.ContentProviderOperation;

import h.a.a.g.c.j;
import h.a.a.g.c_2;
import h.a.a.g.k_2;

import lib.common.android.provider.QueryContext;
import lib.common.android.provider.QueryFilter;

/**
 * Deletes a row.
 */
public final class d_2<T> implements c_2<T>
{
	private final k_2<T> row;


	public d_2(k_2<T> row)
	{
		this.row = row;
	}


	@Override
	public ContentProviderOperation.Builder builder(QueryFilter transactionContext)
	{
		return row.table().queryAll(QueryContext.EMPTY, new j<T>("_id", transactionContext.apply(row).id().value()));
	}
}
