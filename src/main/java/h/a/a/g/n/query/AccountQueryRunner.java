/*
 * Wraps another QueryRunner so that each query it runs is narrowed to one Android account. query
 * hands the wrapped runner the caller's selection joined with an account selection, and create
 * wraps the wrapped runner's result in an AccountQueryResult bound to the same account. Context,
 * sort order and group-by pass through unchanged.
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
import lib.common.android.provider.selection.AccountSelectionExtra;
import lib.common.android.provider.result.AccountQueryResult;
import lib.common.utils.ordering.Sortable;

/**
 * A {@link QueryRunner} that adds a selection by account to every query.
 */
public final class AccountQueryRunner<T> implements QueryRunner<T>
{
    private final QueryRunner<T> mQueryRunner;
    private final Account mAccount;


    public AccountQueryRunner(Account account, QueryRunner<T> queryRunner)
    {
        mQueryRunner = queryRunner;
        mAccount = account;
    }


    @Override
    public Cursor query(QueryContext queryContext, SortOrder<? super T> sortOrder, Selection<? super T> selection, Sortable<String> groupby) throws RemoteException
    {
        // The caller's selection is kept and joined with the account selection in AllOfSelection,
        // so the wrapped runner gets both conditions rather than the caller's alone.
        return mQueryRunner.query(queryContext, sortOrder, new h.a.a.g.c.AllOfSelection<T>(selection, new AccountSelectionExtra<T>(mAccount)), groupby);
    }


    @Override
    public QueryResult<T> create()
    {
        return new AccountQueryResult<T>(mAccount, mQueryRunner.create());
    }
}
