/*
 * Decorates a QueryResult so that each query builder call reaches the delegate with its
 * QueryContext wrapped in an AccountSyncContext for the held account. The runner returned by
 * withClient is wrapped in an AccountQueryRunner for the same account. Selections pass through
 * unchanged, and the decorator keeps no state beyond the account and the delegate.
 */
package app.calendar.entity;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;

import lib.common.android.provider.QueryContext;
import lib.common.android.provider.QueryResult;
import lib.common.android.provider.QueryRunner;
import lib.common.android.provider.Selection;
import lib.common.android.provider.context.decorator.AccountSyncContext;
import h.a.a.g.n.query.AccountQueryRunner;

/**
 * A {@link QueryResult} that runs all queries of its delegate in the context of a certain account.
 */
public final class AccountScopedSource<E> implements QueryResult<E> {

    private final QueryResult<E> delegate;
    private final Account account;

    public AccountScopedSource(Account account, QueryResult<E> delegate) {
        this.delegate = delegate;
        this.account = account;
    }

    @Override
    public ContentProviderOperation.Builder query(QueryContext context) {
        return delegate.query(new AccountSyncContext(account, context));
    }

    @Override
    public ContentProviderOperation.Builder query(QueryContext context, Selection selection) {
        return delegate.query(new AccountSyncContext(account, context), selection);
    }

    @Override
    public QueryRunner<E> withClient(ContentProviderClient content) {
        // withClient takes no QueryContext, so the account is applied by wrapping the delegate's
        // runner instead of a context.
        return new AccountQueryRunner<>(account, delegate.withClient(content));
    }

    @Override
    public ContentProviderOperation.Builder queryFirst(QueryContext context, Selection selection) {
        return delegate.queryFirst(new AccountSyncContext(account, context), selection);
    }

    @Override
    public ContentProviderOperation.Builder queryAll(QueryContext context, Selection selection) {
        return delegate.queryAll(new AccountSyncContext(account, context), selection);
    }
}
