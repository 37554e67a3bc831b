/*
 * Runs the query on the view each time iterator() is called and walks the cursor it gets. Each row
 * becomes a snapshot that holds all columns as strings. The iterator closes the cursor once the
 * last row has been read, when the query gave no rows, or when close() is called.
 */
package h.a.a.g.i;

import android.database.Cursor;
import android.os.RemoteException;

import h.a.a.g.ClosableIterator;
import h.a.a.g.RowValues;
import h.a.a.g.RowSnapshot;

import lib.common.android.provider.QueryContext;
import lib.common.android.provider.QueryResult;
import lib.common.android.provider.QueryRunner;
import lib.common.android.provider.Selection;
import lib.common.android.provider.SortOrder;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * The rows of a view that match a {@link Selection}, with the columns of a projection. Each iteration runs the query again. The iterator closes its
 * cursor when it is exhausted or closed.
 */
public final class QueriedRows<T> implements Iterable<RowSnapshot<T>>
{
	private final QueryRunner<T> view;
	private final SortOrder<? super T> projection;
	private final Selection<? super T> selection;


	public QueriedRows(QueryRunner<T> view, SortOrder<? super T> projection, Selection<? super T> selection)
	{
		this.view = view;
		this.projection = projection;
		this.selection = selection;
	}


	@Override
	public ClosableIterator<RowSnapshot<T>> iterator()
	{
		final Cursor cursor;
		try
		{
			// A RemoteException is wrapped in an unchecked exception, because iterator() can't
			// declare checked exceptions.
			cursor = view.query(QueryContext.EMPTY, projection, selection, h.a.n.i.d.a_2.<String>absent());
		}
		catch (RemoteException e)
		{
			throw new RuntimeException("Query failed", e);
		}
		// One table object is created per iteration, and every snapshot from this iterator shares
		// it.
		final QueryResult<T> table = view.create();
		return new ClosableIterator<RowSnapshot<T>>()
		{
			@Override
			public boolean hasNext()
			{
				// Once closed, whether by exhaustion or by close(), hasNext keeps answering false
				// and never touches the cursor's position again.
				if (cursor.isClosed())
				{
					return false;
				}
				// The cursor starts before the first row. With 2 rows: true, then next reads row
				// 0; true, then next reads row 1; now isLast holds, so the cursor closes and the
				// answer is false. With 0 rows it closes right away.
				if (cursor.isLast() || cursor.getCount() == 0)
				{
					cursor.close();
					return false;
				}
				return true;
			}


			@Override
			public RowSnapshot<T> next()
			{
				if (!hasNext())
				{
					throw new NoSuchElementException("No further row");
				}
				// next() calls hasNext() first, so calling next() past the end throws
				// NoSuchElementException instead of reading a closed cursor.
				cursor.moveToNext();
				Map<String, String> values = new HashMap<>();
				for (int i = 0, count = cursor.getColumnCount(); i < count; ++i)
				{
					// Every column is read with getString and keyed by its name. If two columns
					// share a name, the later one wins.
					values.put(cursor.getColumnName(i), cursor.getString(i));
				}
				return new RowSnapshot<T>(table, new RowValues<T>(values));
			}


			@Override
			public void close()
			{
				cursor.close();
			}
		};
	}
}
