/*
 * An optional that is always present.
 */
package h.a.n.i.d;

import lib.common.utils.ordering.Sortable;

/**
 * A present optional value.
 */
public final class c_2<T> implements Sortable<T>
{
	private final T value;


	public c_2(T value)
	{
		this.value = value;
	}


	@Override
	public boolean isPresent()
	{
		// Even a null value counts as present here.
		return true;
	}


	@Override
	public T value()
	{
		return value;
	}
}
