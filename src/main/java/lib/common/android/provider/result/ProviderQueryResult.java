/*
 * Base table that builds content provider operations directly against one content URI. The plain
 * query is an insert, query with a selection is an update, queryFirst is an assert query and
 * queryAll is a delete. It holds no state besides the URI.
 */
package lib.common.android.provider.result;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.net.Uri;

import h.a.a.g.m.filter.PassThroughFilter;
import h.a.a.g.n.query.ProviderQueryRunner;

import lib.common.android.provider.QueryContext;
import lib.common.android.provider.QueryResult;
import lib.common.android.provider.QueryRunner;
import lib.common.android.provider.Selection;

import java.util.ArrayList;
import java.util.List;

/**
 * The table of a content provider at the given content {@link Uri}.
 */
public final class ProviderQueryResult<T> implements QueryResult<T>
{
	private final Uri mUri;


	public ProviderQueryResult(Uri uri)
	{
		mUri = uri;
	}


	@Override
	public ContentProviderOperation.Builder query(QueryContext context)
	{
		return ContentProviderOperation.newInsert(uri(context));
	}


	@Override
	public ContentProviderOperation.Builder query(QueryContext context, Selection selection)
	{
		return selected(ContentProviderOperation.newUpdate(uri(context)), selection);
	}


	@Override
	public ContentProviderOperation.Builder queryFirst(QueryContext context, Selection selection)
	{
		return selected(ContentProviderOperation.newAssertQuery(uri(context)), selection);
	}


	@Override
	public ContentProviderOperation.Builder queryAll(QueryContext context, Selection selection)
	{
		return selected(ContentProviderOperation.newDelete(uri(context)), selection);
	}


	@Override
	public QueryRunner<T> withClient(ContentProviderClient client)
	{
		// The view is built on the bare URI; context parameters reach it only through each of its
		// query calls.
		return new ProviderQueryRunner<T>(client, mUri);
	}


	private Uri uri(QueryContext context)
	{
		// Each operation starts from a fresh builder of the stored URI, so parameters of one
		// context do not carry over to another call.
		return context.appendTo(mUri.buildUpon()).build();
	}


	private static ContentProviderOperation.Builder selected(ContentProviderOperation.Builder builder, Selection<?> selection)
	{
		List<String> args = new ArrayList<>();
		// Arguments and where clause are both taken through PassThroughFilter.INSTANCE, and the
		// arguments are collected in iteration order to line up with the ? placeholders; for
		// example, "a = ? AND b = ?" with values x and y gives selection args [x, y].
		for (Selection.Argument argument : selection.arguments(PassThroughFilter.INSTANCE))
		{
			args.add(argument.value());
		}
		return builder.withSelection(selection.whereClause(PassThroughFilter.INSTANCE).toString(), args.toArray(new String[0]));
	}
}
