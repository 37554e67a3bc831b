/*
 * Chains iterables end to end, pulling each inner iterator only when the one before it runs out.
 */
package h.a.n.f.b;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The elements of several {@link Iterable}s, one after the other.
 */
public final class JoinedIterable<T> implements Iterable<T>
{
	private final Iterable<? extends Iterable<? extends T>> iterables;


	public JoinedIterable(Iterable<? extends Iterable<? extends T>> iterables)
	{
		this.iterables = iterables;
	}


	@SafeVarargs
	public JoinedIterable(Iterable<? extends T>... iterables)
	{
		// Wraps the varargs array so both constructors share one path.
		this(new h.a.n.f.d.ArrayIterable<Iterable<? extends T>>(iterables));
	}


	@Override
	public Iterator<T> iterator()
	{
		final Iterator<? extends Iterable<? extends T>> outer = iterables.iterator();
		return new Iterator<T>()
		{
			// Starting empty makes the first hasNext() fetch the first inner iterator.
			private Iterator<? extends T> current = Collections.emptyIterator();


			@Override
			public boolean hasNext()
			{
				// Loops, not steps once, so empty inner iterables are skipped; for example, [],
				// [], [5] yields 5.
				while (!current.hasNext() && outer.hasNext())
				{
					current = outer.next().iterator();
				}
				return current.hasNext();
			}


			@Override
			public T next()
			{
				if (!hasNext())
				{
					throw new NoSuchElementException("No further element");
				}
				// hasNext() above has just made sure that current holds an element.
				return current.next();
			}
		};
	}
}
