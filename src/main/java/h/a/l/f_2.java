package h.a.l;

import java.util.Collections;
import java.util.Iterator;

/**
 * An {@link Iterable} of exactly one element.
 */
public final class f_2<T> implements Iterable<T>
{
	private final T element;


	public f_2(T element)
	{
		this.element = element;
	}


	@Override
	public Iterator<T> iterator()
	{
		return Collections.singleton(element).iterator();
	}
}
