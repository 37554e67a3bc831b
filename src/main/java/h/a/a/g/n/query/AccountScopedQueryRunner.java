/*
 * Scopes queries to one account through the query context rather than through the selection. query
 * wraps the incoming context in ContextExtra and then in AccountSyncContext before handing it to
 * the delegate. create wraps the delegate's result in an AccountScopedQueryResult for the same
 * account. Selection, sort order and group-by reach the delegate unchanged.
 */
package h.a.a.g.n.query;

import android.accounts.Account;
import android.database.Cursor;
import android.os.RemoteException;

import lib.common.android.provider.QueryContext;
import lib.common.android.provider.QueryResult;
import lib.common.android.provider.QueryRunner;
import lib.common.android.provider.Selection;
import lib.common.android.provider.SortOrder;
import lib.common.android.provider.result.AccountScopedQueryResult;
import lib.common.android.provider.context.decorator.AccountSyncContext;
import lib.common.android.provider.context.decorator.ContextExtra;
import lib.common.utils.ordering.Sortable;

/**
 * A {@link QueryRunner} that scopes individual queries to a certain account.
 */
public final class AccountScopedQueryRunner<T> implements QueryRunner<T>
{
    private final Account mAccount;
    private final QueryRunner<T> mDelegate;


    public AccountScopedQueryRunner(Account account, QueryRunner<T> delegate)
    {
        mAccount = account;
        mDelegate = delegate;
    }


    @Override
    public Cursor query(QueryContext queryContext, SortOrder<? super T> sortOrder, Selection<? super T> selection, Sortable<String> groupby)
        throws RemoteException
    {
        // The wrapping order matters: ContextExtra is the inner layer and AccountSyncContext the
        // outer one, and the delegate receives only the outer wrapper, never the caller's original
        // context.
        return mDelegate.query(new AccountSyncContext(mAccount, new ContextExtra(queryContext)), sortOrder, selection, groupby);
    }


    @Override
    public QueryResult<T> create()
    {
        return new AccountScopedQueryResult<T>(mAccount, mDelegate.create());
    }
}
