/*
 * Queries the address books at a URI whose authority comes from a string resource. query() turns a
 * Selection into a where clause and bound arguments, and takes the projection from the SortOrder
 * array. It passes groupby's value in the sort-order slot of ContentResolver.query. create() wraps
 * the same URI in a ProviderQueryResult.
 */
package shared.lib.android.queries;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import h.a.a.g.m.filter.PassThroughFilter;

import lib.common.android.provider.QueryContext;
import lib.common.android.provider.QueryResult;
import lib.common.android.provider.QueryRunner;
import lib.common.android.provider.Selection;
import lib.common.android.provider.SortOrder;
import lib.common.android.provider.result.ProviderQueryResult;
import lib.common.utils.ordering.Sortable;

import org.dmfs.android.provider.addressbooks.AddressbookUris;
import org.dmfs.carddav.lib.StringResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link QueryRunner} on the address books of the address-book provider, queried through the {@link android.content.ContentResolver} of a
 * {@link Context}.
 */
public final class EntityQuery<T> implements QueryRunner<T>
{
	private final Context mContext;


	public EntityQuery(Context context)
	{
		mContext = context;
	}


	@Override
	public Cursor query(QueryContext queryContext, SortOrder<? super T> sortOrder, Selection<? super T> selection, Sortable<String> groupby)
	{
		List<String> args = new ArrayList<>();
		// Arguments keep the order the selection yields them. That order must match the
		// placeholders in the where clause built with the same filter.
		for (Selection.Argument argument : selection.arguments(PassThroughFilter.INSTANCE))
		{
			args.add(argument.value());
		}
		String[] columns = sortOrder.toArray();
		Cursor c = mContext.getContentResolver().query(queryContext.appendTo(addressbooksUri().buildUpon()).build(), columns,
			selection.whereClause(PassThroughFilter.INSTANCE).toString(), args.toArray(new String[0]), groupby.value(null));
		// When the resolver returns null, the caller gets an empty cursor with the requested
		// columns instead.
		return c == null ? new MatrixCursor(columns) : c;
	}


	@Override
	public QueryResult<T> create()
	{
		return new ProviderQueryResult<T>(addressbooksUri());
	}


	private Uri addressbooksUri()
	{
		return AddressbookUris.AddressbooksUri.getAddressbooksUri(mContext.getString(StringResourceIds.addressbook_authority));
	}
}
