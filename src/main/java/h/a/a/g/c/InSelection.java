package h.a.a.g.c;

import lib.common.android.provider.Query;
import lib.common.android.provider.QueryFilter;
import lib.common.android.provider.Selection;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects the rows whose column holds one of the given values. A value that is a {@link Query} stands for the id of the row it references.
 */
public final class InSelection<T> implements Selection<T>
{
	private final String column;
	private final Iterable<?> values;


	public InSelection(String column, Iterable<?> values)
	{
		this.column = column;
		this.values = values;
	}


	@Override
	public CharSequence whereClause(QueryFilter filter)
	{
		StringBuilder result = new StringBuilder(column.length() + 64);
		for (Argument ignored : arguments(filter))
		{
			result.append(result.length() == 0 ? column + " IN (?" : ", ?");
		}
		// an empty list matches no row
		return result.length() == 0 ? "0" : result.append(')');
	}


	@Override
	public Iterable<Argument> arguments(QueryFilter filter)
	{
		List<Argument> result = new ArrayList<>();
		for (Object value : values)
		{
			result.add(value instanceof Query ? filter.apply((Query<?>) value).id() : () -> value.toString());
		}
		return result;
	}
}
