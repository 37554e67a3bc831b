package h.a.n.i.c;

import lib.common.utils.ordering.Sortable;

/**
 * The value of an optional mapped by a function, absent if that optional is absent.
 */
public final class MappedOptional<F, T> implements Sortable<T>
{
	private final h.a.n.d.c_2<? super F, ? extends T> function;
	private final Sortable<F> delegate;


	public MappedOptional(h.a.n.d.c_2<? super F, ? extends T> function, Sortable<F> delegate)
	{
		this.function = function;
		this.delegate = delegate;
	}


	@Override
	public boolean isPresent()
	{
		return delegate.isPresent();
	}


	@Override
	public T value()
	{
		return function.value(delegate.value());
	}
}
