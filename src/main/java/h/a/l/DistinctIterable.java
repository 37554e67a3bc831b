package h.a.l;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The distinct elements of an {@link Iterable}, each at the position it first occurs.
 */
public final class DistinctIterable<T> implements Iterable<T>
{
	private final Iterable<? extends T> delegate;


	public DistinctIterable(Iterable<? extends T> delegate)
	{
		this.delegate = delegate;
	}


	@Override
	public Iterator<T> iterator()
	{
		Set<T> seen = new HashSet<>();
		return new h.a.m.FilteringIterator<T>(delegate.iterator(), seen::add);
	}
}
