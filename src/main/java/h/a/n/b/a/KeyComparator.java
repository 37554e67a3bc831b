package h.a.n.b.a;

import java.util.Comparator;

/**
 * Compares elements by the natural order of a key that a function takes from each.
 */
public final class KeyComparator<T, K extends Comparable<? super K>> implements Comparator<T>
{
	private final h.a.n.d.c_2<? super T, ? extends K> key;


	public KeyComparator(h.a.n.d.c_2<? super T, ? extends K> key)
	{
		this.key = key;
	}


	@Override
	public int compare(T left, T right)
	{
		return key.value(left).compareTo(key.value(right));
	}
}
