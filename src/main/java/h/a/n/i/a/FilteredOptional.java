/*
 * An optional whose presence depends on whether its value passes a filter.
 */
package h.a.n.i.a;

import h.a.m.FilteringIterator;

import lib.common.utils.ordering.Sortable;

import java.util.NoSuchElementException;

/**
 * A value that is present only if it matches the given filter.
 */
public final class FilteredOptional<T> implements Sortable<T>
{
	private final FilteringIterator.a_2<? super T> filter;
	private final T value;


	public FilteredOptional(FilteringIterator.a_2<? super T> filter, T value)
	{
		this.filter = filter;
		this.value = value;
	}


	@Override
	public boolean isPresent()
	{
		// The filter runs again on every call rather than being stored, so a changing filter gives
		// changing answers.
		return filter.matches(value);
	}


	@Override
	public T value()
	{
		if (!isPresent())
		{
			// An explicit check is needed, because the value is stored even when it does not
			// match.
			throw new NoSuchElementException("Value does not match");
		}
		return value;
	}
}
