package h.a.n.m.d;

import h.a.n.d.BiFunction;

/**
 * The elements of an {@link Iterable} folded into one value, starting with a seed.
 */
public final class FoldedValue<T, V> implements h.a.n.m.SingleValue<V>
{
	private final V seed;
	private final BiFunction<? super V, ? super T, ? extends V> function;
	private final Iterable<? extends T> iterable;


	public FoldedValue(V seed, BiFunction<? super V, ? super T, ? extends V> function, Iterable<? extends T> iterable)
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
