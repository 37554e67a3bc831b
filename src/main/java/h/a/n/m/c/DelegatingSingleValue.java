package h.a.n.m.c;

/**
 * A single value that delegates to another one.
 */
public abstract class DelegatingSingleValue<T> implements h.a.n.m.SingleValue<T>
{
	private final h.a.n.m.SingleValue<? extends T> delegate;


	public DelegatingSingleValue(h.a.n.m.SingleValue<? extends T> delegate)
	{
		this.delegate = delegate;
	}


	@Override
	public final T value()
	{
		return delegate.value();
	}
}
