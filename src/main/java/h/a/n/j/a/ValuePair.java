package h.a.n.j.a;

import h.a.n.j.Pair;

/**
 * A {@link Pair} of two given values.
 */
public final class ValuePair<L, R> implements Pair<L, R>
{
	private final L left;
	private final R right;


	public ValuePair(L left, R right)
	{
		this.left = left;
		this.right = right;
	}


	@Override
	public L left()
	{
		return left;
	}


	@Override
	public R right()
	{
		return right;
	}
}
