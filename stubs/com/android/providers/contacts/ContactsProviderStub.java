package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Arrays;


/**
 * Stand-in for the host's contacts provider (authority com.android.contacts), which Robolectric lacks. A small provider on an
 * in-memory SQLite database with the tables and rules the code uses:
 * <ul>
 * <li>raw_contacts (also /#). Calls with caller_is_syncadapter=true and account_name and account_type see and change only the
 * rows of that account.</li>
 * <li>syncstate: one data blob per account; an insert replaces the one of its account.</li>
 * </ul>
 */
public class ContactsProviderStub extends ContentProvider
{
	private final static int RAW_CONTACTS = 1;
	private final static int RAW_CONTACT = 2;
	private final static int SYNC_STATE = 3;

	private final static String[] TABLES = { null, "raw_contacts", "raw_contacts", "syncstate" };

	private final static UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static
	{
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts/#", RAW_CONTACT);
		MATCHER.addURI(ContactsContract.AUTHORITY, "syncstate", SYNC_STATE);
	}

	private SQLiteOpenHelper mHelper;


	@Override
	public boolean onCreate()
	{
		mHelper = new SQLiteOpenHelper(getContext(), null, null, 1)
		{
			@Override
			public void onCreate(SQLiteDatabase db)
			{
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, sourceid TEXT, "
					+ "version INTEGER NOT NULL DEFAULT 1, dirty INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0, "
					+ "sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT)");
				db.execSQL("CREATE TABLE syncstate (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, data BLOB, "
					+ "UNIQUE (account_name, account_type) ON CONFLICT REPLACE)");
			}


			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
			{
			}
		};
		return true;
	}


	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		ArrayList<String> args = new ArrayList<String>();
		String where = scope(uri, args);
		return mHelper.getReadableDatabase().query(TABLES[match(uri)], projection, and(where, selection), join(args, selectionArgs), null, null,
			sortOrder);
	}


	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		int match = match(uri);
		if (match == RAW_CONTACT)
		{
			throw new UnsupportedOperationException("can't insert into " + uri);
		}
		values = new ContentValues(values);
		if (isSyncAdapter(uri) && !values.containsKey("account_name"))
		{
			values.put("account_name", uri.getQueryParameter("account_name"));
			values.put("account_type", uri.getQueryParameter("account_type"));
		}
		long id = mHelper.getWritableDatabase().insertOrThrow(TABLES[match], null, values);
		return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
	}


	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		ArrayList<String> args = new ArrayList<String>();
		String where = scope(uri, args);
		return mHelper.getWritableDatabase().update(TABLES[match(uri)], values, and(where, selection), join(args, selectionArgs));
	}


	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		ArrayList<String> args = new ArrayList<String>();
		String where = scope(uri, args);
		return mHelper.getWritableDatabase().delete(TABLES[match(uri)], and(where, selection), join(args, selectionArgs));
	}


	@Override
	public String getType(Uri uri)
	{
		return null;
	}


	private static int match(Uri uri)
	{
		int match = MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH)
		{
			throw new IllegalArgumentException("unknown URI " + uri);
		}
		return match;
	}


	private static boolean isSyncAdapter(Uri uri)
	{
		return Boolean.parseBoolean(uri.getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER)) && uri.getQueryParameter("account_name") != null
			&& uri.getQueryParameter("account_type") != null;
	}


	/**
	 * Returns the condition for the row id of a /# URI and for the account of a sync adapter.
	 */
	private static String scope(Uri uri, ArrayList<String> args)
	{
		String where = null;
		if (match(uri) == RAW_CONTACT)
		{
			where = "_id=?";
			args.add(uri.getLastPathSegment());
		}
		if (isSyncAdapter(uri))
		{
			where = and(where, "account_name=? AND account_type=?");
			args.add(uri.getQueryParameter("account_name"));
			args.add(uri.getQueryParameter("account_type"));
		}
		return where;
	}


	private static String and(String a, String b)
	{
		if (a == null || a.isEmpty())
		{
			return b;
		}
		return b == null || b.isEmpty() ? a : "(" + a + ") AND (" + b + ")";
	}


	private static String[] join(ArrayList<String> args, String[] more)
	{
		if (more != null)
		{
			args.addAll(Arrays.asList(more));
		}
		return args.toArray(new String[0]);
	}
}
