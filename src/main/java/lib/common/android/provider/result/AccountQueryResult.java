/*
 * Decorates a table so that writes and reads concern the rows of one account.
 */
package lib.common.android.provider.result;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;

import h.a.a.g.c.AllOfSelection;
import h.a.a.g.n.query.AccountQueryRunner;

import lib.common.android.provider.QueryContext;
import lib.common.android.provider.QueryResult;
import lib.common.android.provider.QueryRunner;
import lib.common.android.provider.Selection;
import lib.common.android.provider.selection.AccountSelectionExtra;

/**
 * A table restricted to the rows of one account. Inserted rows get the account, all other operations and the view select the rows of the account.
 */
public final class AccountQueryResult<T> implements QueryResult<T>
{
	private final Account mAccount;
	private final QueryResult<T> mDelegate;


	public AccountQueryResult(Account account, QueryResult<T> delegate)
	{
		mAccount = account;
		mDelegate = delegate;
	}


	@Override
	public ContentProviderOperation.Builder query(QueryContext context)
	{
		// An insert has no selection to restrict, so the account is set as column values of the
		// new row instead.
		return mDelegate.query(context).withValue("account_name", mAccount.name).withValue("account_type", mAccount.type);
	}


	@Override
	public ContentProviderOperation.Builder query(QueryContext context, Selection selection)
	{
		// Update, assertion and deletion each pass the caller's selection combined with an
		// AccountSelectionExtra that matches account_name and account_type, so the account
		// restriction is added on top of what the caller selects.
		return mDelegate.query(context, accountSelection(selection));
	}


	@Override
	public ContentProviderOperation.Builder queryFirst(QueryContext context, Selection selection)
	{
		return mDelegate.queryFirst(context, accountSelection(selection));
	}


	@Override
	public ContentProviderOperation.Builder queryAll(QueryContext context, Selection selection)
	{
		return mDelegate.queryAll(context, accountSelection(selection));
	}


	@Override
	public QueryRunner<T> withClient(ContentProviderClient client)
	{
		// The view gets the account by wrapping the delegate's view in AccountQueryRunner.
		return new AccountQueryRunner<>(mAccount, mDelegate.withClient(client));
	}


	@SuppressWarnings("unchecked")
	private Selection<T> accountSelection(Selection<? super T> selection)
	{
		// Shared by the three selecting builders; each call builds a fresh combined selection.
		return new AllOfSelection<T>(selection, new AccountSelectionExtra<T>(mAccount));
	}
}
