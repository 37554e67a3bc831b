package h.a.l;

import java.util.Collections;
import java.util.Iterator;

/**
 * An {@link Iterable} without elements.
 */
public final class c_2<T> implements Iterable<T>
{
	private final static c_2<?> INSTANCE = new c_2<>();


	@SuppressWarnings("unchecked")
	public static <T> Iterable<T> instance()
	{
		return (Iterable<T>) INSTANCE;
	}


	@Override
	public Iterator<T> iterator()
	{
		return Collections.emptyIterator();
	}
}
