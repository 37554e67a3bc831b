/*
 * Decorates a table so that every operation and the view act as the sync adapter of one account.
 * Unlike AccountQueryResult it filters no rows: selections pass through unchanged and only the URI
 * parameters change.
 */
package lib.common.android.provider.result;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;

import h.a.a.g.n.query.AccountScopedQueryRunner;

import lib.common.android.provider.QueryContext;
import lib.common.android.provider.QueryResult;
import lib.common.android.provider.QueryRunner;
import lib.common.android.provider.Selection;
import lib.common.android.provider.context.decorator.AccountSyncContext;
import lib.common.android.provider.context.decorator.ContextExtra;

/**
 * A table that is written and read as the sync adapter of the given account.
 */
public final class AccountScopedQueryResult<T> implements QueryResult<T>
{
	private final Account mAccount;
	private final QueryResult<T> mDelegate;


	public AccountScopedQueryResult(Account account, QueryResult<T> delegate)
	{
		mAccount = account;
		mDelegate = delegate;
	}


	@Override
	public ContentProviderOperation.Builder query(QueryContext context)
	{
		// Each builder gets its URI parameters through syncContext, so all four operation kinds
		// carry the same parameters.
		return mDelegate.query(syncContext(context));
	}


	@Override
	public ContentProviderOperation.Builder query(QueryContext context, Selection selection)
	{
		return mDelegate.query(syncContext(context), selection);
	}


	@Override
	public ContentProviderOperation.Builder queryFirst(QueryContext context, Selection selection)
	{
		return mDelegate.queryFirst(syncContext(context), selection);
	}


	@Override
	public ContentProviderOperation.Builder queryAll(QueryContext context, Selection selection)
	{
		return mDelegate.queryAll(syncContext(context), selection);
	}


	@Override
	public QueryRunner<T> withClient(ContentProviderClient client)
	{
		// The view does not go through syncContext; instead it is wrapped with the account in
		// AccountScopedQueryRunner.
		return new AccountScopedQueryRunner<>(mAccount, mDelegate.withClient(client));
	}


	private QueryContext syncContext(QueryContext context)
	{
		// ContextExtra wraps the caller's context and AccountSyncContext wraps that, so a query
		// string reads: the caller's parameters, then caller_is_syncadapter=true, then
		// account_name and account_type.
		return new AccountSyncContext(mAccount, new ContextExtra(context));
	}
}
