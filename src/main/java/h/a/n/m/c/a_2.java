package h.a.n.m.c;

/**
 * A single value that delegates to another one.
 */
public abstract class a_2<T> implements h.a.n.m.a_2<T>
{
	private final h.a.n.m.a_2<? extends T> delegate;


	public a_2(h.a.n.m.a_2<? extends T> delegate)
	{
		this.delegate = delegate;
	}


	@Override
	public final T value()
	{
		return delegate.value();
	}
}
