/*
 * Matches rows whose column equals one value. The value is bound as the single "?" argument, so it
 * is never pasted into the clause text.
 */
package h.a.a.g.c;

import lib.common.android.provider.QueryFilter;
import lib.common.android.provider.Selection;

/**
 * Selects the rows whose column equals a value.
 */
public final class EqualsSelection<T> implements Selection<T>
{
	private final String column;
	private final Object value;


	public EqualsSelection(String column, Object value)
	{
		this.column = column;
		this.value = value;
	}


	@Override
	public CharSequence whereClause(QueryFilter filter)
	{
		return column + " = ?";
	}


	@Override
	public Iterable<Argument> arguments(QueryFilter filter)
	{
		// toString runs only when the argument is read, so the value must be non-null by then.
		return new h.a.l.f_2<Argument>(() -> value.toString());
	}
}
