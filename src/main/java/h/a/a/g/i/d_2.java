package h.a.a.g.i;

import h.a.a.g.k_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The rows of another {@link Iterable}, read on first iteration only and replayed on each further one.
 */
public final class d_2<T> implements Iterable<k_2<T>>
{
	private Iterable<k_2<T>> delegate;
	private List<k_2<T>> rows;


	public d_2(Iterable<k_2<T>> delegate)
	{
		this.delegate = delegate;
	}


	@Override
	public synchronized Iterator<k_2<T>> iterator()
	{
		if (rows == null)
		{
			rows = new ArrayList<>();
			for (k_2<T> row : delegate)
			{
				rows.add(row);
			}
			delegate = null;
		}
		return rows.iterator();
	}
}
