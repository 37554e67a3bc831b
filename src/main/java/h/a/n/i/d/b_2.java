package h.a.n.i.d;

import lib.common.utils.ordering.Sortable;

import java.util.NoSuchElementException;

/**
 * An optional value that is present unless it is {@code null}.
 */
public final class b_2<T> implements Sortable<T>
{
	private final T value;


	public b_2(T value)
	{
		this.value = value;
	}


	@Override
	public boolean isPresent()
	{
		return value != null;
	}


	@Override
	public T value()
	{
		if (value == null)
		{
			throw new NoSuchElementException("No value present");
		}
		return value;
	}
}
