/*
 * Unwraps optionals and skips the absent ones.
 */
package h.a.n.f.a;

import lib.common.utils.ordering.Sortable;

import java.util.Iterator;

/**
 * The values of the present optionals of an {@link Iterable}.
 */
public final class c_2<T> implements Iterable<T>
{
	private final Iterable<? extends Sortable<? extends T>> delegate;


	public c_2(Iterable<? extends Sortable<? extends T>> delegate)
	{
		this.delegate = delegate;
	}


	@Override
	public Iterator<T> iterator()
	{
		// Absent optionals are dropped before value() is called, so value() never throws here;
		// present 1, absent, present 3 gives 1, 3.
		return new h.a.n.f.c.e_2<Sortable<? extends T>, T>(Sortable::value,
			new h.a.l.a.FilteredIterable<Sortable<? extends T>>(Sortable::isPresent, delegate)).iterator();
	}
}
