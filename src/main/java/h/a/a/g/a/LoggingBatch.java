package h.a.a.g.a;

import android.content.ContentProviderOperation;

import h.a.a.g.TableOperation;

import java.util.Iterator;

/**
 * The operations of another batch, each of which passes a description of its {@link ContentProviderOperation} to a procedure when it is built.
 */
public final class LoggingBatch<T> implements Iterable<TableOperation<T>>
{
	private final h.a.n.l.Procedure<? super String> log;
	private final Iterable<? extends TableOperation<T>> delegate;


	public LoggingBatch(h.a.n.l.Procedure<? super String> log, Iterable<? extends TableOperation<T>> delegate)
	{
		this.log = log;
		this.delegate = delegate;
	}


	@Override
	public Iterator<TableOperation<T>> iterator()
	{
		return new h.a.n.f.c.e_2<TableOperation<T>, TableOperation<T>>(operation -> transactionContext ->
		{
			ContentProviderOperation.Builder builder = operation.builder(transactionContext);
			log.process(builder.build().toString());
			return builder;
		}, delegate).iterator();
	}
}
