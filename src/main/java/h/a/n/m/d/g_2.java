package h.a.n.m.d;

import java.util.Collection;

/**
 * The elements of an {@link Iterable} collected into a new {@link Collection}.
 */
public final class g_2<T, C extends Collection<T>> implements h.a.n.m.a_2<C>
{
	private final h.a.n.m.a_2<? extends C> collectionFactory;
	private final Iterable<? extends T> iterable;


	public g_2(h.a.n.m.a_2<? extends C> collectionFactory, Iterable<? extends T> iterable)
	{
		this.collectionFactory = collectionFactory;
		this.iterable = iterable;
	}


	@Override
	public C value()
	{
		C result = collectionFactory.value();
		for (T element : iterable)
		{
			result.add(element);
		}
		return result;
	}
}
