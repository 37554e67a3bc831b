/*
 * Matches rows whose column holds SQL NULL through IS NULL, since "= NULL" matches no row. No
 * placeholder means no arguments are bound.
 */
package h.a.a.g.c;

import lib.common.android.provider.QueryFilter;
import lib.common.android.provider.Selection;

/**
 * Selects the rows whose column is {@code null}.
 */
public final class IsNullSelection<T> implements Selection<T>
{
	private final String column;


	public IsNullSelection(String column)
	{
		this.column = column;
	}


	@Override
	public CharSequence whereClause(QueryFilter filter)
	{
		return column + " IS NULL";
	}


	@Override
	public Iterable<Argument> arguments(QueryFilter filter)
	{
		return h.a.l.EmptyIterable.instance();
	}
}
