package lib.common.android.provider;

import android.database.Cursor;
import android.os.RemoteException;

import lib.common.utils.ordering.Sortable;

/**
 * A view on a table of a content provider.
 */
public interface QueryRunner<T>
{
	/**
	 * Returns the rows matching the given {@link Selection} with the columns of the given projection, in the given sort order if it is present.
	 */
	Cursor query(QueryContext queryContext, SortOrder<? super T> sortOrder, Selection<? super T> selection, Sortable<String> groupby) throws RemoteException;

	/**
	 * The table this view is on.
	 */
	QueryResult<T> create();
}
