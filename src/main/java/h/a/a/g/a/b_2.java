package h.a.a.g.a;

import android.content.ContentProviderOperation;

import h.a.a.g.c_2;

import java.util.Iterator;

/**
 * The operations of another batch, each of which passes a description of its {@link ContentProviderOperation} to a procedure when it is built.
 */
public final class b_2<T> implements Iterable<c_2<T>>
{
	private final h.a.n.l.b_2<? super String> log;
	private final Iterable<? extends c_2<T>> delegate;


	public b_2(h.a.n.l.b_2<? super String> log, Iterable<? extends c_2<T>> delegate)
	{
		this.log = log;
		this.delegate = delegate;
	}


	@Override
	public Iterator<c_2<T>> iterator()
	{
		return new h.a.n.f.c.e_2<c_2<T>, c_2<T>>(operation -> transactionContext ->
		{
			ContentProviderOperation.Builder builder = operation.builder(transactionContext);
			log.process(builder.build().toString());
			return builder;
		}, delegate).iterator();
	}
}
