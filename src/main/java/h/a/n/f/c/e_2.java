/*
 * Maps each element of another iterable through a function, lazily.
 */
package h.a.n.f.c;

import h.a.n.d.c_2;

import java.util.Iterator;

/**
 * The elements of an {@link Iterable} mapped by a function.
 */
public final class e_2<F, T> implements Iterable<T>
{
	private final c_2<? super F, ? extends T> function;
	private final Iterable<? extends F> delegate;


	public e_2(c_2<? super F, ? extends T> function, Iterable<? extends F> delegate)
	{
		this.function = function;
		this.delegate = delegate;
	}


	@Override
	public Iterator<T> iterator()
	{
		final Iterator<? extends F> iterator = delegate.iterator();
		return new Iterator<T>()
		{
			@Override
			public boolean hasNext()
			{
				return iterator.hasNext();
			}


			@Override
			public T next()
			{
				// The function runs on every next() call, without caching, and an exhausted
				// delegate throws from its own next().
				return function.value(iterator.next());
			}
		};
	}
}
