package h.a.a.g;

import android.content.ContentProviderOperation;

import lib.common.android.provider.QueryFilter;

/**
 * Data written to a row.
 */
public interface RowData<T>
{
	/**
	 * Adds the data to the given builder and returns it.
	 */
	ContentProviderOperation.Builder updatedBuilder(QueryFilter transactionContext, ContentProviderOperation.Builder builder);
}
