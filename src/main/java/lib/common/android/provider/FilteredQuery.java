package lib.common.android.provider;

/**
 * A reference to a row as the operations of one transaction see it.
 */
public interface FilteredQuery<T>
{
	/**
	 * The id of the row.
	 */
	Selection.Argument id();
}
