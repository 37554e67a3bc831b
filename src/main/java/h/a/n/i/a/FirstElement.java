package h.a.n.i.a;

import lib.common.utils.ordering.Sortable;

import java.io.Closeable;
import java.io.IOException;
import java.util.Iterator;

/**
 * The first element of an {@link Iterable}, absent if it has none. The {@link Iterable} is iterated once, on first use.
 */
public final class FirstElement<T> implements Sortable<T>
{
	private final Iterable<? extends T> iterable;
	private Sortable<T> result;


	public FirstElement(Iterable<? extends T> iterable)
	{
		this.iterable = iterable;
	}


	@Override
	public boolean isPresent()
	{
		return result().isPresent();
	}


	@Override
	public T value()
	{
		return result().value();
	}


	private Sortable<T> result()
	{
		if (result == null)
		{
			Iterator<? extends T> iterator = iterable.iterator();
			result = iterator.hasNext() ? new h.a.n.i.d.c_2<T>(iterator.next()) : h.a.n.i.d.a_2.<T>absent();
			if (iterator instanceof Closeable)
			{
				try
				{
					((Closeable) iterator).close();
				}
				catch (IOException e)
				{
					throw new IllegalStateException("Can't close iterator", e);
				}
			}
		}
		return result;
	}
}
