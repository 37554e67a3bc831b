package h.a.l.a;

import h.a.m.d_2;

import java.util.Iterator;

/**
 * The elements of an {@link Iterable} that match a filter.
 */
public final class g_2<T> implements Iterable<T>
{
	private final d_2.a_2<? super T> filter;
	private final Iterable<? extends T> delegate;


	public g_2(d_2.a_2<? super T> filter, Iterable<? extends T> delegate)
	{
		this.filter = filter;
		this.delegate = delegate;
	}


	@Override
	public Iterator<T> iterator()
	{
		return new d_2<T>(delegate.iterator(), filter);
	}
}
