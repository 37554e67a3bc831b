package lib.common.android.provider;

import android.net.Uri;

/**
 * The URI parameters of a query or operation.
 */
public interface QueryContext
{
	/**
	 * An empty {@link QueryContext}.
	 */
	QueryContext EMPTY = builder -> builder;


	Uri.Builder appendTo(Uri.Builder builder);
}
