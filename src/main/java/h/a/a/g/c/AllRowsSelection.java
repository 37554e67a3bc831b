/*
 * Matches every row through the constant clause "1", which is always true, and binds no arguments.
 * AllOfSelection falls back to the same clause when it is given no selections.
 */
package h.a.a.g.c;

import lib.common.android.provider.QueryFilter;
import lib.common.android.provider.Selection;

/**
 * Selects all rows.
 */
public final class AllRowsSelection<T> implements Selection<T>
{
	@Override
	public CharSequence whereClause(QueryFilter filter)
	{
		return "1";
	}


	@Override
	public Iterable<Argument> arguments(QueryFilter filter)
	{
		return h.a.l.EmptyIterable.instance();
	}
}
