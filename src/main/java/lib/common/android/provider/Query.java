package lib.common.android.provider;

/**
 * A reference to a row.
 */
public interface Query<T> extends FilteredQuery<T>
{
	/**
	 * Whether the row is not inserted yet, so that its id is known only within the transaction that inserts it.
	 */
	boolean isFilterable();
}
