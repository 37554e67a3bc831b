/*
 * Forwards queries to a wrapped runner after replacing the group-by argument with one built from
 * the caller's group-by and a fixed label. Context, sort order and selection pass unchanged, and
 * create returns the wrapped runner's result directly.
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

public final class LabelledQueryRunner<T> implements QueryRunner<T>
{
    private final QueryRunner<T> mQueryRunner;
    /**
     * Set once at construction and used on every query call.
     */
    private final String mLabel;


    public LabelledQueryRunner(String label, QueryRunner<T> queryRunner)
    {
        mQueryRunner = queryRunner;
        mLabel = label;
    }


    @Override
    public Cursor query(QueryContext queryContext, SortOrder<? super T> sortOrder, Selection<? super T> selection, Sortable<String> groupby)
        throws RemoteException
    {
        // The caller's groupby never reaches the wrapped runner directly: a_2 is built from it and
        // mLabel, and c_2 wraps that value.
        return mQueryRunner.query(queryContext, sortOrder, selection, new h.a.n.i.d.c_2<>(new h.a.n.m.b.a_2<>(groupby, mLabel).value()));
    }


    @Override
    public QueryResult<T> create()
    {
        return mQueryRunner.create();
    }
}
