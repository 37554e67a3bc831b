package h.a.a.g.i;

import h.a.a.g.RowSnapshot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The rows of another {@link Iterable}, read on first iteration only and replayed on each further one.
 */
public final class CachedRows<T> implements Iterable<RowSnapshot<T>>
{
	private Iterable<RowSnapshot<T>> delegate;
	private List<RowSnapshot<T>> rows;


	public CachedRows(Iterable<RowSnapshot<T>> delegate)
	{
		this.delegate = delegate;
	}


	@Override
	public synchronized Iterator<RowSnapshot<T>> iterator()
	{
		if (rows == null)
		{
			rows = new ArrayList<>();
			for (RowSnapshot<T> row : delegate)
			{
				rows.add(row);
			}
			delegate = null;
		}
		return rows.iterator();
	}
}
