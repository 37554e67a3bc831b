/*
 * Combines selections with AND. whereClause wraps each clause in parentheses, and arguments
 * concatenates each selection's arguments in the same order so the placeholders line up. Example:
 * equals selections on a and b give "(a = ?) AND (b = ?)", with a's value bound first.
 */
package h.a.a.g.c;

import lib.common.android.provider.QueryFilter;
import lib.common.android.provider.Selection;

import java.util.Arrays;

/**
 * Selects the rows that match all of the given {@link Selection}s, all rows if none is given.
 */
public final class AllOfSelection<T> implements Selection<T>
{
	private final Selection<? super T>[] selections;


	@SafeVarargs
	public AllOfSelection(Selection<? super T>... selections)
	{
		this.selections = selections;
	}


	@Override
	public CharSequence whereClause(QueryFilter filter)
	{
		if (selections.length == 0)
		{
			// With no selections, the clause "1" matches every row, and the joined arguments are
			// empty.
			return "1";
		}
		StringBuilder result = new StringBuilder(128);
		for (Selection<? super T> selection : selections)
		{
			// The builder is empty only before the first clause, so " AND " is placed only between
			// clauses.
			if (result.length() > 0)
			{
				result.append(" AND ");
			}
			result.append('(').append(selection.whereClause(filter)).append(')');
		}
		return result;
	}


	@Override
	public Iterable<Argument> arguments(QueryFilter filter)
	{
		return new h.a.n.f.b.JoinedIterable<Argument>(new h.a.n.f.c.e_2<Selection<? super T>, Iterable<Argument>>(selection -> selection.arguments(filter),
			Arrays.asList(selections)));
	}
}
