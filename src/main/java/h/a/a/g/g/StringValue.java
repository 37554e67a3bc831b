/*
 * Row data that sets a single named column to a fixed text, whatever the transaction context.
 */
package h.a.a.g.g;

import android.content.ContentProviderOperation;

import h.a.a.g.RowData;

import lib.common.android.provider.QueryFilter;

/**
 * The text value of one column.
 */
public final class StringValue<T> implements RowData<T>
{
	private final String column;
	private final String value;


	public StringValue(String column, String value)
	{
		this.column = column;
		this.value = value;
	}


	@Override
	public ContentProviderOperation.Builder updatedBuilder(QueryFilter transactionContext, ContentProviderOperation.Builder builder)
	{
		// Only this one column is touched. Other columns already on the builder stay as they are.
		return builder.withValue(column, value);
	}
}
