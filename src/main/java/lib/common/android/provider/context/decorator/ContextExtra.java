package lib.common.android.provider.context.decorator;

import android.net.Uri;

import lib.common.android.provider.QueryContext;

/**
 * A {@link QueryContext} that marks the caller as sync adapter.
 */
public final class ContextExtra implements QueryContext
{
	private final QueryContext mDelegate;


	public ContextExtra(QueryContext delegate)
	{
		mDelegate = delegate;
	}


	@Override
	public Uri.Builder appendTo(Uri.Builder builder)
	{
		return mDelegate.appendTo(builder).appendQueryParameter("caller_is_syncadapter", "true");
	}
}
