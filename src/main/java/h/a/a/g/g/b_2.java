package h.a.a.g.g;

import android.content.ContentProviderOperation;

import h.a.a.g.g_2;

import lib.common.android.provider.QueryFilter;

/**
 * The text value of one column.
 */
public final class b_2<T> implements g_2<T>
{
	private final String column;
	private final String value;


	public b_2(String column, String value)
	{
		this.column = column;
		this.value = value;
	}


	@Override
	public ContentProviderOperation.Builder updatedBuilder(QueryFilter transactionContext, ContentProviderOperation.Builder builder)
	{
		return builder.withValue(column, value);
	}
}
