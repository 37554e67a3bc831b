/*
 * Base for runners that forward both query and create, unchanged, to one wrapped QueryRunner. Both
 * methods are final, so a subclass cannot alter how queries run or results are created. A subclass
 * can only choose which runner it passes to this constructor.
 */
package h.a.a.g.n.query;

import android.database.Cursor;
import android.os.RemoteException;

import lib.common.android.provider.QueryContext;
import lib.common.android.provider.QueryResult;
import lib.common.android.provider.QueryRunner;
import lib.common.android.provider.Selection;
import lib.common.android.provider.SortOrder;
import lib.common.utils.ordering.Sortable;

/**
 * A {@link QueryRunner} that delegates all calls to another {@link QueryRunner}.
 */
public abstract class DelegatingQueryRunner<T> implements QueryRunner<T>
{
    private final QueryRunner<T> mQueryRunner;


    public DelegatingQueryRunner(QueryRunner<T> queryRunner)
    {
        mQueryRunner = queryRunner;
    }


    @Override
    public final Cursor query(QueryContext queryContext, SortOrder<? super T> sortOrder, Selection<? super T> selection, Sortable<String> groupby)
        throws RemoteException
    {
        // Any RemoteException from the wrapped runner propagates to the caller untouched.
        return mQueryRunner.query(queryContext, sortOrder, selection, groupby);
    }


    @Override
    public final QueryResult<T> create()
    {
        return mQueryRunner.create();
    }

}
