package h.a.a.g.g;

import android.content.ContentProviderOperation;

import h.a.a.g.g_2;

import lib.common.android.provider.QueryFilter;

/**
 * Data written by another {@link g_2}.
 */
public abstract class d_2<T> implements g_2<T>
{
	private final g_2<T> delegate;


	public d_2(g_2<T> delegate)
	{
		this.delegate = delegate;
	}


	@Override
	public final ContentProviderOperation.Builder updatedBuilder(QueryFilter transactionContext, ContentProviderOperation.Builder builder)
	{
		return delegate.updatedBuilder(transactionContext, builder);
	}
}
