/*
 * Collects an iterable's elements into a collection made by the factory.
 */
package h.a.n.m.d;

import java.util.Collection;

/**
 * The elements of an {@link Iterable} collected into a new {@link Collection}.
 */
public final class CollectedElements<T, C extends Collection<T>> implements h.a.n.m.SingleValue<C>
{
	private final h.a.n.m.SingleValue<? extends C> collectionFactory;
	private final Iterable<? extends T> iterable;


	public CollectedElements(h.a.n.m.SingleValue<? extends C> collectionFactory, Iterable<? extends T> iterable)
	{
		this.collectionFactory = collectionFactory;
		this.iterable = iterable;
	}


	@Override
	public C value()
	{
		// Every call asks the factory for a collection and iterates again.
		C result = collectionFactory.value();
		for (T element : iterable)
		{
			// add() follows the collection's own rules, so a Set drops duplicates.
			result.add(element);
		}
		return result;
	}
}
