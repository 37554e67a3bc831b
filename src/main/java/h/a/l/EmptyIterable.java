/*
 * Yields no elements, through one shared instance.
 */
package h.a.l;

import java.util.Collections;
import java.util.Iterator;

/**
 * An {@link Iterable} without elements.
 */
public final class EmptyIterable<T> implements Iterable<T>
{
	private final static EmptyIterable<?> INSTANCE = new EmptyIterable<>();


	@SuppressWarnings("unchecked")
	public static <T> Iterable<T> instance()
	{
		// A wrong element type can never come out of this cast, because no element is ever
		// returned.
		return (Iterable<T>) INSTANCE;
	}


	@Override
	public Iterator<T> iterator()
	{
		return Collections.emptyIterator();
	}
}
