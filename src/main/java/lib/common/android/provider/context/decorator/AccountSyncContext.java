/*
 * Decorates another QueryContext by appending the account's name and type as URI parameters.
 */
package lib.common.android.provider.context.decorator;

import android.accounts.Account;
import android.net.Uri;

import lib.common.android.provider.QueryContext;

/**
 * A {@link QueryContext} that adds the name and type of an account.
 */
public final class AccountSyncContext implements QueryContext
{
	private final Account mAccount;
	private final QueryContext mDelegate;


	public AccountSyncContext(Account account, QueryContext delegate)
	{
		mAccount = account;
		mDelegate = delegate;
	}


	@Override
	public Uri.Builder appendTo(Uri.Builder builder)
	{
		// The delegate appends first, so a wrapped sync flag ends up before account_name and
		// account_type in the query string.
		return mDelegate.appendTo(builder).appendQueryParameter("account_name", mAccount.name).appendQueryParameter("account_type", mAccount.type);
	}
}
