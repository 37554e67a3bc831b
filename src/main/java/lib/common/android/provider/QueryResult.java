package lib.common.android.provider;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;

/**
 * A table of a content provider. It gives the builders of the operations on its rows and its view.
 */
public interface QueryResult<T>
{
	/**
	 * A builder of an insert into this table.
	 */
	ContentProviderOperation.Builder query(QueryContext context);

	/**
	 * A builder of an update of the rows matching the {@link Selection}.
	 */
	ContentProviderOperation.Builder query(QueryContext context, Selection selection);

	/**
	 * A builder of an assertion on the rows matching the {@link Selection}.
	 */
	ContentProviderOperation.Builder queryFirst(QueryContext context, Selection selection);

	/**
	 * A builder of a deletion of the rows matching the {@link Selection}.
	 */
	ContentProviderOperation.Builder queryAll(QueryContext context, Selection selection);

	QueryRunner<T> withClient(ContentProviderClient client);
}
