/*
 * Uses IS NOT NULL because an SQL comparison with NULL through = or != never matches any row. No
 * arguments are bound, since the clause has no placeholder.
 */
package h.a.a.g.c;

import lib.common.android.provider.QueryFilter;
import lib.common.android.provider.Selection;

/**
 * Selects the rows whose column is not {@code null}.
 */
public final class IsNotNullSelection<T> implements Selection<T>
{
	private final String column;


	public IsNotNullSelection(String column)
	{
		this.column = column;
	}


	@Override
	public CharSequence whereClause(QueryFilter filter)
	{
		return column + " IS NOT NULL";
	}


	@Override
	public Iterable<Argument> arguments(QueryFilter filter)
	{
		return h.a.l.EmptyIterable.instance();
	}
}
