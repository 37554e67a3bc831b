package h.a.a.g.g;

import android.content.ContentProviderOperation;

import h.a.a.g.g_2;
import h.a.a.g.h_2;

import lib.common.android.provider.QueryFilter;
import lib.common.android.provider.SortOrder;

/**
 * The values of the columns of a projection, as read from a row.
 */
public final class e_2<T> implements g_2<T>
{
	private final SortOrder<? super T> projection;
	private final h_2<T> values;


	public e_2(SortOrder<? super T> projection, h_2<T> values)
	{
		this.projection = projection;
		this.values = values;
	}


	@Override
	public ContentProviderOperation.Builder updatedBuilder(QueryFilter transactionContext, ContentProviderOperation.Builder builder)
	{
		for (String column : projection.toArray())
		{
			builder.withValue(column, values.getValue(column, value -> value).value(null));
		}
		return builder;
	}
}
