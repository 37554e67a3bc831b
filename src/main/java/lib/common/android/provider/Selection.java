package lib.common.android.provider;

/**
 * A predicate selecting rows of a table.
 */
public interface Selection<T>
{
	/**
	 * The where clause, with a {@code ?} for each of the {@link #arguments(QueryFilter)}.
	 */
	CharSequence whereClause(QueryFilter filter);

	Iterable<Argument> arguments(QueryFilter filter);


	/**
	 * An argument of a where clause.
	 */
	interface Argument
	{
		String value();
	}
}
