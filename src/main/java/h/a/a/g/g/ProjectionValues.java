/*
 * Copies a row's values into an operation builder, one withValue call per column of the
 * projection. This carries the projected columns of an existing row over into a new insert or
 * update.
 */
package h.a.a.g.g;

import android.content.ContentProviderOperation;

import h.a.a.g.RowData;
import h.a.a.g.RowValues;

import lib.common.android.provider.QueryFilter;
import lib.common.android.provider.SortOrder;

/**
 * The values of the columns of a projection, as read from a row.
 */
public final class ProjectionValues<T> implements RowData<T>
{
	private final SortOrder<? super T> projection;
	private final RowValues<T> values;


	public ProjectionValues(SortOrder<? super T> projection, RowValues<T> values)
	{
		this.projection = projection;
		this.values = values;
	}


	@Override
	public ContentProviderOperation.Builder updatedBuilder(QueryFilter transactionContext, ContentProviderOperation.Builder builder)
	{
		// The projection sets which columns are written and in what order. The values only supply
		// the content, so a column outside the projection is never written, even if the values
		// hold it.
		for (String column : projection.toArray())
		{
			// The value is passed through unchanged by the identity mapping, and null is the
			// argument given to value(...).
			builder.withValue(column, values.getValue(column, value -> value).value(null));
		}
		return builder;
	}
}
