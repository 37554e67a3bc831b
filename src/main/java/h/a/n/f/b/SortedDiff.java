package h.a.n.f.b;

import h.a.n.j.a.ValuePair;

import lib.common.utils.ordering.Sortable;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The difference of two {@link Iterable}s that are sorted by the order of a comparing function. Each element is paired with the element of the other
 * side that compares equal to it, or with an absent value if there is none.
 */
public final class SortedDiff<L, R> implements Iterable<h.a.n.j.Pair<Sortable<L>, Sortable<R>>>
{
	private final Iterable<? extends L> left;
	private final Iterable<? extends R> right;
	private final h.a.n.d.BiFunction<? super L, ? super R, Integer> comparator;


	public SortedDiff(Iterable<? extends L> left, Iterable<? extends R> right, h.a.n.d.BiFunction<? super L, ? super R, Integer> comparator)
	{
		this.left = left;
		this.right = right;
		this.comparator = comparator;
	}


	@Override
	public Iterator<h.a.n.j.Pair<Sortable<L>, Sortable<R>>> iterator()
	{
		final Iterator<? extends L> leftIterator = left.iterator();
		final Iterator<? extends R> rightIterator = right.iterator();
		return new Iterator<h.a.n.j.Pair<Sortable<L>, Sortable<R>>>()
		{
			private Sortable<L> nextLeft = nextOf(leftIterator);
			private Sortable<R> nextRight = nextOf(rightIterator);


			@Override
			public boolean hasNext()
			{
				return nextLeft.isPresent() || nextRight.isPresent();
			}


			@Override
			public h.a.n.j.Pair<Sortable<L>, Sortable<R>> next()
			{
				if (!hasNext())
				{
					throw new NoSuchElementException("No further element");
				}
				int comparison = !nextRight.isPresent() ? -1 : !nextLeft.isPresent() ? 1 : comparator.value(nextLeft.value(), nextRight.value());
				Sortable<L> resultLeft = comparison <= 0 ? nextLeft : h.a.n.i.d.a_2.<L>absent();
				Sortable<R> resultRight = comparison >= 0 ? nextRight : h.a.n.i.d.a_2.<R>absent();
				if (comparison <= 0)
				{
					nextLeft = nextOf(leftIterator);
				}
				if (comparison >= 0)
				{
					nextRight = nextOf(rightIterator);
				}
				return new ValuePair<>(resultLeft, resultRight);
			}
		};
	}


	private static <T> Sortable<T> nextOf(Iterator<? extends T> iterator)
	{
		return iterator.hasNext() ? new h.a.n.i.d.c_2<T>(iterator.next()) : h.a.n.i.d.a_2.<T>absent();
	}
}
