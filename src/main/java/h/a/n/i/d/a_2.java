/*
 * The absent optional, shared as one instance.
 */
package h.a.n.i.d;

import lib.common.utils.ordering.Sortable;

import java.util.NoSuchElementException;

/**
 * An absent optional value.
 */
public final class a_2<T> implements Sortable<T>
{
	private final static a_2<?> INSTANCE = new a_2<>();


	@SuppressWarnings("unchecked")
	public static <T> Sortable<T> absent()
	{
		// The cast cannot go wrong, because value() never returns an element.
		return (Sortable<T>) INSTANCE;
	}


	@Override
	public boolean isPresent()
	{
		return false;
	}


	@Override
	public T value()
	{
		throw new NoSuchElementException("No value present");
	}
}
