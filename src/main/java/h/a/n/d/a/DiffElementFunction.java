package h.a.n.d.a;

import h.a.n.d.c_2;

import lib.common.utils.ordering.Sortable;

/**
 * Maps an element of a diff to a value, by one of three functions: one for elements present on both sides, one for elements on the left side only
 * and one for elements on the right side only.
 */
public final class DiffElementFunction<L, R, V> implements c_2<h.a.n.j.Pair<Sortable<L>, Sortable<R>>, V>
{
	private final h.a.n.d.BiFunction<? super L, ? super R, ? extends V> both;
	private final c_2<? super L, ? extends V> leftOnly;
	private final c_2<? super R, ? extends V> rightOnly;


	public DiffElementFunction(h.a.n.d.BiFunction<? super L, ? super R, ? extends V> both, c_2<? super L, ? extends V> leftOnly, c_2<? super R, ? extends V> rightOnly)
	{
		this.both = both;
		this.leftOnly = leftOnly;
		this.rightOnly = rightOnly;
	}


	@Override
	public V value(h.a.n.j.Pair<Sortable<L>, Sortable<R>> element)
	{
		if (!element.left().isPresent())
		{
			return rightOnly.value(element.right().value());
		}
		if (!element.right().isPresent())
		{
			return leftOnly.value(element.left().value());
		}
		return both.value(element.left().value(), element.right().value());
	}
}
