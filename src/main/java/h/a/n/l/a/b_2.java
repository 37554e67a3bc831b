package h.a.n.l.a;

/**
 * Runs a procedure for each element of an {@link Iterable}.
 */
public final class b_2<T>
{
	private final Iterable<? extends T> iterable;


	public b_2(Iterable<? extends T> iterable)
	{
		this.iterable = iterable;
	}


	public void process(h.a.n.l.Procedure<? super T> procedure)
	{
		for (T element : iterable)
		{
			procedure.process(element);
		}
	}
}
