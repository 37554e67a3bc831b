package h.a.n.j.a;

import h.a.n.j.a_2;

/**
 * A {@link a_2} of two given values.
 */
public final class c_2<L, R> implements a_2<L, R>
{
	private final L left;
	private final R right;


	public c_2(L left, R right)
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
