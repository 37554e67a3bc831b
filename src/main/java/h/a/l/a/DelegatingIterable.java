package h.a.l.a;

import java.util.Iterator;

/**
 * An {@link Iterable} that delegates to another one.
 */
public abstract class DelegatingIterable<T> implements Iterable<T>
{
	private final Iterable<? extends T> delegate;


	public DelegatingIterable(Iterable<? extends T> delegate)
	{
		this.delegate = delegate;
	}


	@SuppressWarnings("unchecked")
	@Override
	public final Iterator<T> iterator()
	{
		// the elements are only read, so the iterator can be handed out as one of T
		return (Iterator<T>) delegate.iterator();
	}
}
