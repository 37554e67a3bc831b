package h.a.a.g;

import lib.common.android.provider.Query;
import lib.common.android.provider.QueryResult;
import lib.common.android.provider.Selection;

/**
 * A row read from a table: its values and a reference to it.
 */
public final class k_2<T> implements Query<T>
{
	private final QueryResult<T> table;
	private final h_2<T> values;


	public k_2(QueryResult<T> table, h_2<T> values)
	{
		this.table = table;
		this.values = values;
	}


	public h_2<T> values()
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
