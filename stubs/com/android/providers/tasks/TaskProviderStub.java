/*
 * Stand-in for a task provider app, which the host does not have.
 */
package com.android.providers.tasks;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/**
 * Stand-in for a task provider app (the task lists and tasks of shared.tasks.contract.TaskContract), which the host does not
 * have. A small provider on an in-memory SQLite database, registered by the tests under any authority (the app syncs the
 * authorities org.dmfs.tasks and de.azapps.mirakel.provider), with the columns and rules the sync code uses:
 * <ul>
 * <li>tasklists and tasks, each also with /#. A list row has the type vnd.android.cursor.item/vnd.org.dmfs.tasklist, a task row
 * vnd.android.cursor.item/vnd.org.dmfs.task (dir for the tables).</li>
 * <li>Calls with caller_is_syncadapter=true must name account_name and account_type; they see and write only the lists of that
 * account and their tasks. Only sync adapters insert lists and write the sync columns.</li>
 * <li>Other callers mark the lists and tasks they write dirty, and their task deletes only set _deleted=1 once the task has a
 * _sync_id. Deletes by sync adapters remove the rows, a list together with its tasks. A list reads as dirty while one of its
 * tasks is.</li>
 * <li>An exception named by original_instance_sync_id gets the row id of its master task in original_instance_id.</li>
 * </ul>
 */
public class TaskProviderStub extends ContentProvider
{
	private final static String[] TABLES = { "TaskLists", "Tasks" };

	private final static List<String> PATHS = Arrays.asList("tasklists", "tasks");

	private final static String[] SYNC_COLUMNS = { "_sync_id", "sync_version", "sync8", "_dirty", "_deleted" };

	private final static String[] TYPES = { "vnd.org.dmfs.tasklist", "vnd.org.dmfs.task" };

	private SQLiteOpenHelper mHelper;


	@Override
	public boolean onCreate()
	{
		mHelper = new DatabaseHelper(getContext());
		return true;
	}


	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		ArrayList<String> args = new ArrayList<String>();
		String where = and(scope(uri, args), selection);
		return mHelper.getReadableDatabase().query(table(uri) == 0 ? "view_tasklists" : "Tasks", projection, where, join(args, selectionArgs), null, null, sortOrder);
	}


	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		int table = table(uri);
		boolean syncAdapter = isSyncAdapter(uri);
		if (uri.getPathSegments().size() > 1 || table == 0 && !syncAdapter)
		{
			throw new UnsupportedOperationException("can't insert into " + uri);
		}
		SQLiteDatabase db = mHelper.getWritableDatabase();
		long id = db.insertOrThrow(TABLES[table], null, checkValues(values, syncAdapter));
		linkExceptions(db);
		return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
	}


	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		ArrayList<String> args = new ArrayList<String>();
		String where = and(scope(uri, args), selection);
		SQLiteDatabase db = mHelper.getWritableDatabase();
		int count = db.update(TABLES[table(uri)], checkValues(values, isSyncAdapter(uri)), where, join(args, selectionArgs));
		linkExceptions(db);
		return count;
	}


	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int table = table(uri);
		ArrayList<String> args = new ArrayList<String>();
		String where = and(scope(uri, args), selection);
		String[] whereArgs = join(args, selectionArgs);
		SQLiteDatabase db = mHelper.getWritableDatabase();
		if (!isSyncAdapter(uri))
		{
			if (table == 0)
			{
				throw new UnsupportedOperationException("only sync adapters delete task lists");
			}
			ContentValues deleted = new ContentValues();
			deleted.put("_deleted", 1);
			deleted.put("_dirty", 1);
			int marked = db.update("Tasks", deleted, and(where, "_sync_id IS NOT NULL"), whereArgs);
			return marked + db.delete("Tasks", and(where, "_sync_id IS NULL"), whereArgs);
		}
		if (table == 0)
		{
			db.delete("Tasks", "list_id IN (SELECT _id FROM TaskLists" + (where == null ? "" : " WHERE " + where) + ")", whereArgs);
		}
		return db.delete(TABLES[table], where, whereArgs);
	}


	/**
	 * Applies all operations in one transaction.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException
	{
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.beginTransaction();
		try
		{
			ContentProviderResult[] results = super.applyBatch(operations);
			db.setTransactionSuccessful();
			return results;
		}
		finally
		{
			db.endTransaction();
		}
	}


	@Override
	public String getType(Uri uri)
	{
		return (uri.getPathSegments().size() > 1 ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + TYPES[table(uri)];
	}


	private static int table(Uri uri)
	{
		List<String> segments = uri.getPathSegments();
		int table = segments.isEmpty() ? -1 : PATHS.indexOf(segments.get(0));
		if (table < 0 || segments.size() > 2)
		{
			throw new IllegalArgumentException("unknown URI " + uri);
		}
		if (isSyncAdapter(uri) && (uri.getQueryParameter("account_name") == null || uri.getQueryParameter("account_type") == null))
		{
			throw new IllegalArgumentException("sync adapters must specify an account with " + uri);
		}
		return table;
	}


	private static boolean isSyncAdapter(Uri uri)
	{
		return Boolean.parseBoolean(uri.getQueryParameter("caller_is_syncadapter"));
	}


	/**
	 * Returns the condition for the row id of a /# URI and, for a sync adapter, for its account.
	 */
	private static String scope(Uri uri, ArrayList<String> args)
	{
		String where = null;
		if (uri.getPathSegments().size() > 1)
		{
			where = "_id=?";
			args.add(uri.getLastPathSegment());
		}
		if (isSyncAdapter(uri))
		{
			where = and(where, table(uri) == 0 ? "account_name=? AND account_type=?"
				: "list_id IN (SELECT _id FROM TaskLists WHERE account_name=? AND account_type=?)");
			args.add(uri.getQueryParameter("account_name"));
			args.add(uri.getQueryParameter("account_type"));
		}
		return where;
	}


	/**
	 * Rejects sync columns written by other callers and marks their rows dirty.
	 */
	private static ContentValues checkValues(ContentValues values, boolean syncAdapter)
	{
		values = new ContentValues(values);
		if (!syncAdapter)
		{
			for (String column : SYNC_COLUMNS)
			{
				if (values.containsKey(column))
				{
					throw new IllegalArgumentException("only sync adapters may write " + column);
				}
			}
			values.put("_dirty", 1);
		}
		return values;
	}


	private static void linkExceptions(SQLiteDatabase db)
	{
		db.execSQL("UPDATE Tasks SET original_instance_id = (SELECT m._id FROM Tasks m WHERE m._sync_id = Tasks.original_instance_sync_id "
			+ "AND m.list_id = Tasks.list_id) WHERE original_instance_sync_id IS NOT NULL AND original_instance_id IS NULL");
	}


	private static String and(String a, String b)
	{
		return a == null || a.isEmpty() ? b : b == null || b.isEmpty() ? a : "(" + a + ") AND (" + b + ")";
	}


	private static String[] join(ArrayList<String> args, String[] more)
	{
		if (more != null)
		{
			args.addAll(Arrays.asList(more));
		}
		return args.toArray(new String[args.size()]);
	}

	private final static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, null, null, 1);
		}


		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL("CREATE TABLE TaskLists (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, _sync_id TEXT, "
				+ "sync_version TEXT, list_name TEXT, list_color INTEGER, list_owner TEXT, list_access_level INTEGER, visible INTEGER DEFAULT 1, "
				+ "sync_enabled INTEGER DEFAULT 1, _dirty INTEGER DEFAULT 0, sync8 BLOB)");
			db.execSQL("CREATE TABLE Tasks (_id INTEGER PRIMARY KEY AUTOINCREMENT, list_id INTEGER NOT NULL, _sync_id TEXT, sync_version TEXT, "
				+ "_dirty INTEGER DEFAULT 0, _deleted INTEGER DEFAULT 0, title TEXT, description TEXT, location TEXT, organizer TEXT, "
				+ "dtstart INTEGER, due INTEGER, duration TEXT, tz TEXT, is_allday INTEGER DEFAULT 0, completed INTEGER, created INTEGER, "
				+ "last_modified INTEGER, status INTEGER, priority INTEGER, percent_complete INTEGER, class INTEGER, task_color INTEGER, "
				+ "rrule TEXT, rdate TEXT, exdate TEXT, original_instance_sync_id TEXT, original_instance_id INTEGER, "
				+ "original_instance_time INTEGER, original_instance_allday INTEGER)");
			db.execSQL("CREATE VIEW view_tasklists AS SELECT _id, account_name, account_type, _sync_id, sync_version, list_name, list_color, "
				+ "list_owner, list_access_level, visible, sync_enabled, sync8, "
				+ "_dirty OR EXISTS (SELECT 1 FROM Tasks WHERE list_id = TaskLists._id AND _dirty = 1) AS _dirty FROM TaskLists");
		}


		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}
}
