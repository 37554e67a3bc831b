/*
 * Stand-in for the host's contacts provider (com.android.contacts), which Robolectric lacks.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.AggregationExceptions;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;


/**
 * Stand-in for the host's contacts provider (authority com.android.contacts), which Robolectric lacks. A small provider on an
 * in-memory SQLite database with the tables and rules the code uses:
 * <ul>
 * <li>raw_contacts, data and groups (also /#). Calls with caller_is_syncadapter=true and account_name and account_type see and
 * change only the rows of that account (data through its raw contact). Queries of data include the account columns of its raw contact
 * and the (empty) columns photo_id, photo_file_id and display_name.</li>
 * <li>Other callers' changes mark a raw contact or group dirty (a change of its data too), and their deletes only mark it deleted; a
 * sync adapter's delete removes the raw contact with its data.</li>
 * <li>settings and syncstate: one row per account; an insert replaces the one of its account.</li>
 * <li>A new raw contact forms a contact of its own (contact_id); an update of aggregation_exceptions with TYPE_KEEP_TOGETHER moves
 * raw_contact_id1 into the contact of raw_contact_id2. raw_contact_entities lists the data rows with their raw contact
 * (_id is the raw contact's, data_id the row's).</li>
 * <li>Photos: contacts/#/photo is the contact's photo row (data15 set); raw_contacts/#/display_photo opens the photo bytes
 * (data15) of the raw contact for reading, or for writing: on close they become its photo row.</li>
 * </ul>
 */
public class ContactsProviderStub extends ContentProvider
{
	private final static int RAW_CONTACTS = 1;
	private final static int RAW_CONTACT = 2;
	private final static int SYNC_STATE = 3;
	private final static int DATA = 4;
	private final static int DATUM = 5;
	private final static int GROUPS = 6;
	private final static int GROUP = 7;
	private final static int SETTINGS = 8;
	private final static int RAW_CONTACT_ENTITIES = 9;
	private final static int AGGREGATION_EXCEPTIONS = 10;
	private final static int CONTACT_PHOTO = 11;
	private final static int RAW_CONTACT_DISPLAY_PHOTO = 12;

	private final static String[] TABLES = { null, "raw_contacts", "raw_contacts", "syncstate", "data", "data", "groups", "groups", "settings",
		"raw_contact_entities", "raw_contacts", "data", "data" };

	private final static UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static
	{
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts/#", RAW_CONTACT);
		MATCHER.addURI(ContactsContract.AUTHORITY, "syncstate", SYNC_STATE);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/#", DATUM);
		MATCHER.addURI(ContactsContract.AUTHORITY, "groups", GROUPS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "groups/#", GROUP);
		MATCHER.addURI(ContactsContract.AUTHORITY, "settings", SETTINGS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contact_entities", RAW_CONTACT_ENTITIES);
		MATCHER.addURI(ContactsContract.AUTHORITY, "aggregation_exceptions", AGGREGATION_EXCEPTIONS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts/#/display_photo", RAW_CONTACT_DISPLAY_PHOTO);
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
					+ "sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT, starred INTEGER NOT NULL DEFAULT 0, aggregation_mode INTEGER NOT NULL DEFAULT 0, contact_id INTEGER)");
				db.execSQL("CREATE TABLE syncstate (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, data BLOB, "
					+ "UNIQUE (account_name, account_type) ON CONFLICT REPLACE)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL, "
					// data1 to data14 are TEXT as on the host, so a selection like data1=? with a string argument finds a stored number
					+ "data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, "
					+ "data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15, "
					+ "data_version INTEGER NOT NULL DEFAULT 0, is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0, "
					+ "data_sync1 TEXT, data_sync2 TEXT, data_sync3 TEXT, data_sync4 TEXT)");
				db.execSQL("CREATE VIEW data_view AS SELECT data.*, account_name, account_type, NULL AS photo_id, NULL AS photo_file_id, "
					+ "NULL AS display_name FROM data JOIN raw_contacts ON (raw_contact_id=raw_contacts._id)");
				db.execSQL("CREATE VIEW raw_contact_entities AS SELECT raw_contacts._id AS _id, contact_id, account_name, account_type, sourceid, version, "
					+ "dirty, deleted, data._id AS data_id, mimetype, data1, data2, data3, data4, data5, data6, data7, data8, data9, data10, data11, "
					+ "data12, data13, data14, data15, data_version, is_primary, is_super_primary FROM raw_contacts JOIN data ON (raw_contact_id=raw_contacts._id)");
				db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, sourceid TEXT, "
					+ "title TEXT, version INTEGER NOT NULL DEFAULT 1, dirty INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0, "
					+ "group_visible INTEGER NOT NULL DEFAULT 0, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT)");
				db.execSQL("CREATE TABLE settings (account_name TEXT, account_type TEXT, ungrouped_visible INTEGER NOT NULL DEFAULT 0, "
					+ "should_sync INTEGER NOT NULL DEFAULT 1, UNIQUE (account_name, account_type) ON CONFLICT REPLACE)");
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
		int match = match(uri);
		return mHelper.getReadableDatabase().query(match == DATA || match == DATUM ? "data_view" : TABLES[match], projection, and(where, selection),
			join(args, selectionArgs), null, null, sortOrder);
	}


	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		int match = match(uri);
		if (match == RAW_CONTACT || match == DATUM || match == GROUP)
		{
			throw new UnsupportedOperationException("can't insert into " + uri);
		}
		values = new ContentValues(values);
		if (isSyncAdapter(uri) && !values.containsKey("account_name") && match != DATA)
		{
			values.put("account_name", uri.getQueryParameter("account_name"));
			values.put("account_type", uri.getQueryParameter("account_type"));
		}
		if (!isSyncAdapter(uri) && (match == RAW_CONTACTS || match == GROUPS))
		{
			values.put("dirty", 1);
		}
		long id = mHelper.getWritableDatabase().insertOrThrow(TABLES[match], null, values);
		if (match == RAW_CONTACTS)
		{
			mHelper.getWritableDatabase().execSQL("UPDATE raw_contacts SET contact_id=_id WHERE _id=?", new Object[] { id });
		}
		if (!isSyncAdapter(uri) && match == DATA)
		{
			markDirty("_id=?", new String[] { values.getAsString("raw_contact_id") });
		}
		return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
	}


	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		ArrayList<String> args = new ArrayList<String>();
		String where = and(scope(uri, args), selection);
		String[] whereArgs = join(args, selectionArgs);
		int match = match(uri);
		if (match == AGGREGATION_EXCEPTIONS)
		{
			if (values.getAsInteger(AggregationExceptions.TYPE) != AggregationExceptions.TYPE_KEEP_TOGETHER)
			{
				return 0;
			}
			// keep together: the first raw contact joins the contact of the second
			SQLiteStatement join = mHelper.getWritableDatabase().compileStatement(
				"UPDATE raw_contacts SET contact_id=(SELECT contact_id FROM raw_contacts WHERE _id=?) WHERE _id=?");
			join.bindString(1, values.getAsString(AggregationExceptions.RAW_CONTACT_ID2));
			join.bindString(2, values.getAsString(AggregationExceptions.RAW_CONTACT_ID1));
			return join.executeUpdateDelete();
		}
		if (!isSyncAdapter(uri))
		{
			if (match == DATA || match == DATUM)
			{
				markDirty("_id IN (SELECT raw_contact_id FROM data WHERE " + (where == null ? "1" : where) + ")", whereArgs);
			}
			else if (!values.containsKey("dirty") && match != SYNC_STATE && match != SETTINGS)
			{
				values = new ContentValues(values);
				values.put("dirty", 1);
			}
		}
		return mHelper.getWritableDatabase().update(TABLES[match], values, where, whereArgs);
	}


	/**
	 * Marks the selected raw contacts dirty, as the host does when another app changes their data.
	 */
	private void markDirty(String where, String[] whereArgs)
	{
		ContentValues dirty = new ContentValues(1);
		dirty.put("dirty", 1);
		mHelper.getWritableDatabase().update("raw_contacts", dirty, where, whereArgs);
	}


	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		ArrayList<String> args = new ArrayList<String>();
		String where = and(scope(uri, args), selection);
		String[] whereArgs = join(args, selectionArgs);
		int match = match(uri);
		SQLiteDatabase db = mHelper.getWritableDatabase();
		if (!isSyncAdapter(uri) && (match == RAW_CONTACTS || match == RAW_CONTACT || match == GROUPS || match == GROUP))
		{
			// other apps only mark raw contacts and groups deleted, their sync adapter removes them
			ContentValues deleted = new ContentValues(2);
			deleted.put("deleted", 1);
			deleted.put("dirty", 1);
			return db.update(TABLES[match], deleted, where, whereArgs);
		}
		if (match == DATA || match == DATUM)
		{
			if (!isSyncAdapter(uri))
			{
				markDirty("_id IN (SELECT raw_contact_id FROM data WHERE " + (where == null ? "1" : where) + ")", whereArgs);
			}
		}
		else if (match == RAW_CONTACTS || match == RAW_CONTACT)
		{
			db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + (where == null ? "1" : where) + ")", whereArgs);
		}
		return db.delete(TABLES[match], where, whereArgs);
	}


	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		if (MATCHER.match(uri) != RAW_CONTACT_DISPLAY_PHOTO)
		{
			throw new FileNotFoundException("no file at " + uri);
		}
		final String rawContactId = uri.getPathSegments().get(1);
		final File file = new File(getContext().getCacheDir(), "display_photo" + rawContactId);
		if (mode.startsWith("w"))
		{
			try
			{
				// the written bytes become the raw contact's photo once the caller closes the file
				return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE
					| ParcelFileDescriptor.MODE_TRUNCATE, new Handler(Looper.getMainLooper()), new ParcelFileDescriptor.OnCloseListener()
					{
						@Override
						public void onClose(IOException e)
						{
							storePhoto(rawContactId, file);
						}
					});
			}
			catch (IOException e)
			{
				throw new FileNotFoundException(e.toString());
			}
		}
		Cursor cursor = mHelper.getReadableDatabase().query("data", new String[] { Photo.PHOTO }, "mimetype=? AND raw_contact_id=? AND data15 IS NOT NULL",
			new String[] { Photo.CONTENT_ITEM_TYPE, rawContactId }, null, null, null);
		try
		{
			if (!cursor.moveToFirst())
			{
				throw new FileNotFoundException("no photo at " + uri);
			}
			Files.write(file.toPath(), cursor.getBlob(0));
		}
		catch (IOException e)
		{
			throw new FileNotFoundException(e.toString());
		}
		finally
		{
			cursor.close();
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}


	/**
	 * Makes the bytes of the file the photo of the raw contact, in its photo row or a new one, and marks the raw contact dirty.
	 */
	private void storePhoto(String rawContactId, File file)
	{
		ContentValues values = new ContentValues(3);
		try
		{
			values.put(Photo.PHOTO, Files.readAllBytes(file.toPath()));
		}
		catch (IOException e)
		{
			return;
		}
		SQLiteDatabase db = mHelper.getWritableDatabase();
		if (db.update("data", values, "mimetype=? AND raw_contact_id=?", new String[] { Photo.CONTENT_ITEM_TYPE, rawContactId }) == 0)
		{
			values.put("mimetype", Photo.CONTENT_ITEM_TYPE);
			values.put("raw_contact_id", rawContactId);
			db.insert("data", null, values);
		}
		markDirty("_id=?", new String[] { rawContactId });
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
		int match = match(uri);
		if (match == RAW_CONTACT || match == DATUM || match == GROUP)
		{
			where = "_id=?";
			args.add(uri.getLastPathSegment());
		}
		else if (match == CONTACT_PHOTO)
		{
			where = "mimetype=? AND data15 IS NOT NULL AND raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id=?)";
			args.add(Photo.CONTENT_ITEM_TYPE);
			args.add(uri.getPathSegments().get(1));
		}
		if (isSyncAdapter(uri))
		{
			where = and(where, match == DATA || match == DATUM ? "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE account_name=? AND account_type=?)"
				: "account_name=? AND account_type=?");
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
