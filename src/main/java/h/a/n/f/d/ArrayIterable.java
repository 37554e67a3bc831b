/*
 * Iterates over the given elements in array order.
 */
package h.a.n.f.d;

import java.util.Arrays;
import java.util.Iterator;

/**
 * An {@link Iterable} of the given elements.
 */
public final class ArrayIterable<T> implements Iterable<T>
{
	private final T[] elements;


	@SafeVarargs
	public ArrayIterable(T... elements)
	{
		this.elements = elements;
	}


	@Override
	public Iterator<T> iterator()
	{
		// Arrays.asList is backed by the array, so later changes to it show up.
		return Arrays.asList(elements).iterator();
	}
}
