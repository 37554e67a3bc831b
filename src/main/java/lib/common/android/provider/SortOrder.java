package lib.common.android.provider;

/**
 * A projection, the columns to read from a table.
 */
public interface SortOrder<T>
{
	String[] toArray();
}
