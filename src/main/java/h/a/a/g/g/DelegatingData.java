/*
 * A base for row data whose columns all come from one other row data, which the subclass picks
 * through the constructor.
 */
package h.a.a.g.g;

import android.content.ContentProviderOperation;

import h.a.a.g.RowData;

import lib.common.android.provider.QueryFilter;

/**
 * Data written by another {@link RowData}.
 */
public abstract class DelegatingData<T> implements RowData<T>
{
	private final RowData<T> delegate;


	public DelegatingData(RowData<T> delegate)
	{
		this.delegate = delegate;
	}


	@Override
	public final ContentProviderOperation.Builder updatedBuilder(QueryFilter transactionContext, ContentProviderOperation.Builder builder)
	{
		// The method is final, so subclasses can't add or change columns; the only thing they can
		// vary is the delegate.
		return delegate.updatedBuilder(transactionContext, builder);
	}
}
