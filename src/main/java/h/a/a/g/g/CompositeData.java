/*
 * Merges several row data into one by handing a single operation builder through each of them in
 * turn, in the iteration order of the wrapped data. Each element adds its columns to the builder
 * that the previous element returned.
 */
package h.a.a.g.g;

import android.content.ContentProviderOperation;

import h.a.a.g.RowData;

import lib.common.android.provider.QueryFilter;

/**
 * The data of several other {@link RowData}s.
 */
public final class CompositeData<T> implements RowData<T>
{
	/**
	 * Read anew on every call to updatedBuilder, so a re-iterable source is needed if the data is
	 * used more than once.
	 */
	private final Iterable<? extends RowData<T>> data;


	@SafeVarargs
	public CompositeData(RowData<T>... data)
	{
		this(new h.a.n.f.d.ArrayIterable<RowData<T>>(data));
	}


	public CompositeData(Iterable<? extends RowData<T>> data)
	{
		this.data = data;
	}


	@Override
	public ContentProviderOperation.Builder updatedBuilder(QueryFilter transactionContext, ContentProviderOperation.Builder builder)
	{
		for (RowData<T> element : data)
		{
			// The builder is reassigned rather than reused, because an element may return a
			// different builder than it received; the last one returned is the result. With no
			// elements, the builder comes back unchanged.
			builder = element.updatedBuilder(transactionContext, builder);
		}
		return builder;
	}
}
