/*
 * Ends a runner chain by running the query against a content provider client. query flattens the
 * selection into a where clause and an argument array, and uses the sort order's array as the
 * projection columns. It lets the query context add to the provider URI, and passes the group-by
 * value as the sortOrder argument of ContentProviderClient.query. create returns a result bound to
 * the same provider URI.
 */
package h.a.a.g.n.query;

import android.content.ContentProviderClient;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.RemoteException;

import lib.common.android.provider.QueryContext;
import lib.common.android.provider.QueryResult;
import lib.common.android.provider.QueryRunner;
import lib.common.android.provider.Selection;
import lib.common.android.provider.SortOrder;
import lib.common.android.provider.result.ProviderQueryResult;
import h.a.a.g.m.filter.PassThroughFilter;
import lib.common.utils.ordering.Sortable;

import java.util.LinkedList;
import java.util.List;

/**
 * A {@link QueryRunner} that queries a {@link ContentProviderClient} and returns its cursor.
 */
public final class ProviderQueryRunner<T> implements QueryRunner<T>
{

    private final ContentProviderClient mProviderClient;
    private final Uri mProviderUri;


    public ProviderQueryRunner(ContentProviderClient providerClient, Uri providerUri)
    {
        mProviderClient = providerClient;
        mProviderUri = providerUri;
    }


    @Override
    public Cursor query(QueryContext queryContext, SortOrder<? super T> sortOrder, Selection<? super T> selection, Sortable<String> groupby) throws RemoteException
    {
        List<String> args = new LinkedList<String>();
        // Both the arguments and the where clause are taken with PassThroughFilter, so no
        // filtering changes them. Arguments are collected in the order the selection yields them.
        for (Selection.Argument argument : selection.arguments(PassThroughFilter.INSTANCE))
        {
            args.add(argument.value());
        }
        String[] columns = sortOrder.toArray();
        Cursor c = mProviderClient.query(queryContext.appendTo(mProviderUri.buildUpon()).build(), columns,
            selection.whereClause(PassThroughFilter.INSTANCE).toString(), args.toArray(new String[0]), groupby.value(null));
        // A null cursor from the provider becomes an empty MatrixCursor with the same columns, so
        // this method never returns null.
        return c == null ? new MatrixCursor(columns) : c;
    }


    @Override
    public QueryResult<T> create()
    {
        return new ProviderQueryResult<T>(mProviderUri);
    }

}
