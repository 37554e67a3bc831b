package h.a.a.g.g;

import android.content.ContentProviderOperation;

import h.a.a.g.g_2;

import lib.common.android.provider.QueryFilter;

/**
 * The data of several other {@link g_2}s.
 */
public final class c_2<T> implements g_2<T>
{
	private final Iterable<? extends g_2<T>> data;


	@SafeVarargs
	public c_2(g_2<T>... data)
	{
		this(new h.a.n.f.d.a_2<g_2<T>>(data));
	}


	public c_2(Iterable<? extends g_2<T>> data)
	{
		this.data = data;
	}


	@Override
	public ContentProviderOperation.Builder updatedBuilder(QueryFilter transactionContext, ContentProviderOperation.Builder builder)
	{
		for (g_2<T> element : data)
		{
			builder = element.updatedBuilder(transactionContext, builder);
		}
		return builder;
	}
}
