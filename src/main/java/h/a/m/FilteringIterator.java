package h.a.m;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An {@link Iterator} that returns only the elements of another {@link Iterator} that match a {@link a_2}.
 */
public final class FilteringIterator<T> implements Iterator<T>
{
	/**
	 * A filter of elements.
	 */
	public interface a_2<T>
	{
		boolean matches(T element);
	}


	private final Iterator<? extends T> delegate;
	private final a_2<? super T> filter;
	private T next;
	private boolean hasNext;


	public FilteringIterator(Iterator<? extends T> delegate, a_2<? super T> filter)
	{
		this.delegate = delegate;
		this.filter = filter;
	}


	@Override
	public boolean hasNext()
	{
		while (!hasNext && delegate.hasNext())
		{
			T candidate = delegate.next();
			if (filter.matches(candidate))
			{
				next = candidate;
				hasNext = true;
			}
		}
		return hasNext;
	}


	@Override
	public T next()
	{
		if (!hasNext())
		{
			throw new NoSuchElementException("No further matching element");
		}
		hasNext = false;
		T result = next;
		next = null;
		return result;
	}
}
