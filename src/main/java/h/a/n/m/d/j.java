package h.a.n.m.d;

/**
 * A single value that is computed on first use only.
 */
public final class j<T> implements h.a.n.m.a_2<T>
{
	private h.a.n.m.a_2<? extends T> delegate;
	private T value;


	public j(h.a.n.m.a_2<? extends T> delegate)
	{
		this.delegate = delegate;
	}


	@Override
	public synchronized T value()
	{
		if (delegate != null)
		{
			value = delegate.value();
			delegate = null;
		}
		return value;
	}
}
