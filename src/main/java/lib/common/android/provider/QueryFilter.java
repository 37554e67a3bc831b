package lib.common.android.provider;

/**
 * The context of a transaction, which resolves the row references of its operations.
 */
public interface QueryFilter
{
	<T> FilteredQuery<T> apply(Query<T> query);
}
