package h.a.n.m.d;

/**
 * A single value that is computed on first use only.
 */
public final class LazyValue<T> implements h.a.n.m.SingleValue<T>
{
	private h.a.n.m.SingleValue<? extends T> delegate;
	private T value;


	public LazyValue(h.a.n.m.SingleValue<? extends T> delegate)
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
