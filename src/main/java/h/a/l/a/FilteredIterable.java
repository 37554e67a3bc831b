/*
 * Yields only the elements of another iterable that the filter accepts.
 */
package h.a.l.a;

import h.a.m.FilteringIterator;

import java.util.Iterator;

/**
 * The elements of an {@link Iterable} that match a filter.
 */
public final class FilteredIterable<T> implements Iterable<T>
{
	private final FilteringIterator.a_2<? super T> filter;
	private final Iterable<? extends T> delegate;


	public FilteredIterable(FilteringIterator.a_2<? super T> filter, Iterable<? extends T> delegate)
	{
		this.filter = filter;
		this.delegate = delegate;
	}


	@Override
	public Iterator<T> iterator()
	{
		// Filtering is lazy: each call starts a fresh pass over the delegate, so the filter runs
		// again on every iteration.
		return new FilteringIterator<T>(delegate.iterator(), filter);
	}
}
