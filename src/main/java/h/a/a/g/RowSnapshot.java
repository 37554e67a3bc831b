package h.a.a.g;

import lib.common.android.provider.Query;
import lib.common.android.provider.QueryResult;
import lib.common.android.provider.Selection;

/**
 * A row read from a table: its values and a reference to it.
 */
public final class RowSnapshot<T> implements Query<T>
{
	private final QueryResult<T> table;
	private final RowValues<T> values;


	public RowSnapshot(QueryResult<T> table, RowValues<T> values)
	{
		this.table = table;
		this.values = values;
	}


	public RowValues<T> values()
	{
		return values;
	}


	/**
	 * The table of the row.
	 */
	public QueryResult<T> table()
	{
		return table;
	}


	@Override
	public boolean isFilterable()
	{
		return false;
	}


	@Override
	public Selection.Argument id()
	{
		return () -> values.getValue("_id", id -> id).value();
	}
}
