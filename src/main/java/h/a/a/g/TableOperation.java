package h.a.a.g;

import android.content.ContentProviderOperation;

import lib.common.android.provider.QueryFilter;

/**
 * An operation on a table of a content provider.
 */
public interface TableOperation<T>
{
	/**
	 * A builder of the {@link ContentProviderOperation} of this operation, within the transaction of the given context.
	 */
	ContentProviderOperation.Builder builder(QueryFilter transactionContext);
}
