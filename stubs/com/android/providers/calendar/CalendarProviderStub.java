/*
 * Stand-in for the host's calendar provider (com.android.calendar), which Robolectric lacks.
 */
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Arrays;


/**
 * Stand-in for the host's calendar provider (authority com.android.calendar), which Robolectric lacks. A small provider on an
 * in-memory SQLite database with the tables, columns and rules the sync code uses:
 * <ul>
 * <li>calendars, events, reminders, attendees and extendedproperties (each also with /#) and instances/when/#/#.</li>
 * <li>Calls with caller_is_syncadapter=true must name account_name and account_type; calendar and event queries, updates and
 * deletes are then limited to that account. Only sync adapters insert calendars and write the sync columns.</li>
 * <li>Other callers mark the calendars and events they write (or whose reminders, attendees or extended properties they
 * write) dirty, and their event deletes only set deleted=1 once the event has a _sync_id. Deletes by sync adapters remove the
 * rows together with their children.</li>
 * <li>Events show the account of their calendar. Instances are not expanded: an event has one instance row when it starts
 * before the end of the range and its lastDate (the end of a single event, none for a recurring one) is not before its
 * start.</li>
 * </ul>
 */
public class CalendarProviderStub extends ContentProvider
{
	private final static int CALENDARS = 1;
	private final static int EVENTS = 2;
	private final static int INSTANCES = 3;
	private final static int REMINDERS = 4;
	private final static int ATTENDEES = 5;
	private final static int EXTENDED_PROPERTIES = 6;
	/**
	 * Added to the code of a table for its /# URI.
	 */
	private final static int ID = 10;

	private final static String[] TABLES = { null, "Calendars", "Events", null, "Reminders", "Attendees", "ExtendedProperties" };

	private final static String[] SYNC_COLUMNS = { "_sync_id", "dirty", "sync_data1", "sync_data2", "sync_data3", "cal_sync1", "cal_sync2",
		"cal_sync10" };

	private final static UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static
	{
		String[] paths = { null, "calendars", "events", null, "reminders", "attendees", "extendedproperties" };
		for (int i = 1; i < paths.length; ++i)
		{
			if (paths[i] != null)
			{
				MATCHER.addURI(CalendarContract.AUTHORITY, paths[i], i);
				MATCHER.addURI(CalendarContract.AUTHORITY, paths[i] + "/#", i + ID);
			}
		}
		MATCHER.addURI(CalendarContract.AUTHORITY, "instances/when/#/#", INSTANCES);
	}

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
		int match = match(uri);
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		ArrayList<String> args = new ArrayList<String>();
		String where = scope(uri, match, args);
		if (match == INSTANCES)
		{
			builder.setTables("(SELECT *, _id AS event_id FROM view_events WHERE deleted=0)");
			where = "dtstart<=? AND (lastDate IS NULL OR lastDate>=?)";
			args.add(uri.getPathSegments().get(3));
			args.add(uri.getPathSegments().get(2));
		}
		else
		{
			builder.setTables(match % ID == EVENTS ? "view_events" : TABLES[match % ID]);
		}
		return builder.query(mHelper.getReadableDatabase(), projection, and(where, selection), join(args, selectionArgs), null, null, sortOrder);
	}


	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		int match = match(uri);
		boolean syncAdapter = isSyncAdapter(uri);
		if (match != CALENDARS && match != EVENTS && match != REMINDERS && match != ATTENDEES && match != EXTENDED_PROPERTIES
			|| match == CALENDARS && !syncAdapter)
		{
			throw new UnsupportedOperationException("can't insert into " + uri);
		}
		values = checkValues(match, values, syncAdapter);
		SQLiteDatabase db = mHelper.getWritableDatabase();
		long id = db.insertOrThrow(TABLES[match], null, values);
		afterWrite(db, match, "_id=?", new String[] { String.valueOf(id) }, syncAdapter);
		return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
	}


	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		int match = match(uri);
		boolean syncAdapter = isSyncAdapter(uri);
		ArrayList<String> args = new ArrayList<String>();
		String where = and(scope(uri, match, args), selection);
		String[] whereArgs = join(args, selectionArgs);
		SQLiteDatabase db = mHelper.getWritableDatabase();
		int count = db.update(TABLES[match % ID], checkValues(match % ID, values, syncAdapter), where, whereArgs);
		afterWrite(db, match % ID, where, whereArgs, syncAdapter);
		return count;
	}


	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int match = match(uri);
		boolean syncAdapter = isSyncAdapter(uri);
		ArrayList<String> args = new ArrayList<String>();
		String where = and(scope(uri, match, args), selection);
		String[] whereArgs = join(args, selectionArgs);
		SQLiteDatabase db = mHelper.getWritableDatabase();
		String table = TABLES[match % ID];
		if (!syncAdapter && match % ID != CALENDARS)
		{
			// the parent events of the deleted rows become dirty
			afterWrite(db, match % ID, where, whereArgs, false);
		}
		if (match % ID == EVENTS && !syncAdapter)
		{
			ContentValues deleted = new ContentValues();
			deleted.put("deleted", 1);
			deleted.put("dirty", 1);
			int marked = db.update(table, deleted, and(where, "_sync_id IS NOT NULL"), whereArgs);
			return marked + db.delete(table, and(where, "_sync_id IS NULL"), whereArgs);
		}
		if (match % ID == CALENDARS)
		{
			db.delete("Events", "calendar_id IN (SELECT _id FROM Calendars" + (where == null ? "" : " WHERE " + where) + ")", whereArgs);
		}
		int count = db.delete(table, where, whereArgs);
		// remove the children of events that no longer exist
		for (String child : new String[] { "Reminders", "Attendees", "ExtendedProperties" })
		{
			db.delete(child, "event_id NOT IN (SELECT _id FROM Events)", null);
		}
		return count;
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
		return null;
	}


	private int match(Uri uri)
	{
		int match = MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH)
		{
			throw new IllegalArgumentException("unknown URI " + uri);
		}
		if (isSyncAdapter(uri)
			&& (uri.getQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME) == null || uri.getQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE) == null))
		{
			throw new IllegalArgumentException("sync adapters must specify an account with " + uri);
		}
		return match;
	}


	private static boolean isSyncAdapter(Uri uri)
	{
		return Boolean.parseBoolean(uri.getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER));
	}


	/**
	 * Returns the condition for the row id of a /# URI and, for calendars and events of a sync adapter, for its account.
	 */
	private static String scope(Uri uri, int match, ArrayList<String> args)
	{
		String where = null;
		if (match > ID)
		{
			where = "_id=?";
			args.add(uri.getLastPathSegment());
		}
		if (isSyncAdapter(uri) && (match % ID == CALENDARS || match % ID == EVENTS))
		{
			where = and(where, match % ID == CALENDARS ? "account_name=? AND account_type=?"
				: "calendar_id IN (SELECT _id FROM Calendars WHERE account_name=? AND account_type=?)");
			args.add(uri.getQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME));
			args.add(uri.getQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE));
		}
		return where;
	}


	/**
	 * Rejects sync columns written by other callers and marks their calendars and events dirty. Events take their account from
	 * their calendar.
	 */
	private static ContentValues checkValues(int table, ContentValues values, boolean syncAdapter)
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
			if (table == CALENDARS || table == EVENTS)
			{
				values.put("dirty", 1);
			}
		}
		if (table == EVENTS)
		{
			values.remove(CalendarContract.Events.ACCOUNT_NAME);
			values.remove(CalendarContract.Events.ACCOUNT_TYPE);
		}
		return values;
	}


	/**
	 * Keeps lastDate of events and marks the events of reminders, attendees and extended properties written by other callers
	 * dirty.
	 */
	private static void afterWrite(SQLiteDatabase db, int table, String where, String[] whereArgs, boolean syncAdapter)
	{
		if (table == EVENTS)
		{
			db.execSQL("UPDATE Events SET lastDate = CASE WHEN rrule IS NULL AND rdate IS NULL THEN COALESCE(dtend, dtstart) END");
		}
		else if (!syncAdapter && table != CALENDARS)
		{
			db.execSQL("UPDATE Events SET dirty=1 WHERE _id IN (SELECT event_id FROM " + TABLES[table] + (where == null ? "" : " WHERE " + where) + ")",
				whereArgs == null ? new String[0] : whereArgs);
		}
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
			db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, _sync_id TEXT, name TEXT, "
				+ "calendar_displayName TEXT, calendar_color INTEGER, calendar_access_level INTEGER, visible INTEGER DEFAULT 1, "
				+ "sync_events INTEGER DEFAULT 0, ownerAccount TEXT, dirty INTEGER DEFAULT 0, cal_sync1 TEXT, cal_sync2 TEXT, cal_sync10 BLOB)");
			db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER NOT NULL, _sync_id TEXT, "
				+ "original_sync_id TEXT, original_id INTEGER, sync_data1 TEXT, sync_data2 TEXT, sync_data3 TEXT, dirty INTEGER DEFAULT 0, "
				+ "deleted INTEGER DEFAULT 0, title TEXT, description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER, "
				+ "duration TEXT, allDay INTEGER DEFAULT 0, eventTimezone TEXT, rrule TEXT, rdate TEXT, exrule TEXT, exdate TEXT, "
				+ "lastDate INTEGER, hasAlarm INTEGER DEFAULT 0, hasAttendeeData INTEGER DEFAULT 0, organizer TEXT, isOrganizer INTEGER, "
				+ "originalInstanceTime INTEGER, originalAllDay INTEGER, selfAttendeeStatus INTEGER DEFAULT 0, eventStatus INTEGER, "
				+ "accessLevel INTEGER DEFAULT 0, availability INTEGER DEFAULT 0, customAppPackage TEXT, customAppUri TEXT)");
			db.execSQL("CREATE VIEW view_events AS SELECT Events.*, Calendars.account_name AS account_name, Calendars.account_type AS account_type "
				+ "FROM Events JOIN Calendars ON Events.calendar_id = Calendars._id");
			db.execSQL("CREATE TABLE Reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER NOT NULL, minutes INTEGER, method INTEGER)");
			db.execSQL("CREATE TABLE Attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER NOT NULL, attendeeName TEXT, "
				+ "attendeeEmail TEXT, attendeeRelationship INTEGER, attendeeType INTEGER, attendeeStatus INTEGER)");
			db.execSQL("CREATE TABLE ExtendedProperties (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER NOT NULL, name TEXT, value TEXT)");
		}


		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}
}
