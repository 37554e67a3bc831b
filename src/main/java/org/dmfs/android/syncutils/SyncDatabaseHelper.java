/*
 * Creates the sync cache schema: an accounts table of type and name, and a resources table linking
 * account ids to URIs and their hash codes.
 */
package org.dmfs.android.syncutils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Our internal sync cache database helper.
 */
class SyncDatabaseHelper extends SQLiteOpenHelper
{

	SyncDatabaseHelper(Context context, String name)
	{
		// Schema version 1 with the default cursor factory; name is the database file name.
		super(context, name, null, 1);
	}


	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(
			"CREATE TABLE accounts ( _id INTEGER PRIMARY KEY AUTOINCREMENT," + "type TEXT," + "name TEXT);");
		db.execSQL("CREATE TABLE resources ( _id INTEGER PRIMARY KEY AUTOINCREMENT," + "account INTEGER," + "uri_hash INTEGER,"
			+ "uri TEXT);");
		// The unique index rejects a second row with the same account and uri.
		db.execSQL("CREATE UNIQUE INDEX URL_INDEX ON resources ( account, uri )");
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
