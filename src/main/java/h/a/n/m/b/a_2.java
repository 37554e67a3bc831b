package h.a.n.m.b;

import lib.common.utils.ordering.Sortable;

/**
 * The value of an optional, or a fallback if it is absent.
 */
public final class a_2<T> implements h.a.n.m.SingleValue<T>
{
	private final Sortable<? extends T> optional;
	private final h.a.n.m.SingleValue<? extends T> fallback;


	public a_2(Sortable<? extends T> optional, T fallback)
	{
		this(optional, () -> fallback);
	}


	public a_2(Sortable<? extends T> optional, h.a.n.m.SingleValue<? extends T> fallback)
	{
		this.optional = optional;
		this.fallback = fallback;
	}


	@Override
	public T value()
	{
		return optional.isPresent() ? optional.value() : fallback.value();
	}
}
