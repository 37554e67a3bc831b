package h.a.n.m.d;

import h.a.n.d.a_2;

/**
 * The elements of an {@link Iterable} folded into one value, starting with a seed.
 */
public final class k<T, V> implements h.a.n.m.a_2<V>
{
	private final V seed;
	private final a_2<? super V, ? super T, ? extends V> function;
	private final Iterable<? extends T> iterable;


	public k(V seed, a_2<? super V, ? super T, ? extends V> function, Iterable<? extends T> iterable)
	{
		this.seed = seed;
		this.function = function;
		this.iterable = iterable;
	}


	@Override
	public V value()
	{
		V result = seed;
		for (T element : iterable)
		{
			result = function.value(result, element);
		}
		return result;
	}
}
