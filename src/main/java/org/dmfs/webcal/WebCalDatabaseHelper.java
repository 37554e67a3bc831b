/*
 * Opens the WebCalDatabase.db SQLite file at schema version 2, creating the webcals table with a
 * unique uri index, or adding the managed column when upgrading an older database.
 */
package org.dmfs.webcal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A helper class to manage database creation and version management.
 * 
 */
class WebCalDatabaseHelper extends SQLiteOpenHelper
{

	WebCalDatabaseHelper(Context context)
	{
		super(context, "WebCalDatabase.db", null, 2);
	}


	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE webcals ( _id INTEGER PRIMARY KEY AUTOINCREMENT,account_name TEXT,account_type TEXT,uri TEXT,data_file TEXT,display_name TEXT,data_file_etag TEXT,last_download INTEGER,last_head INTEGER,expiry_time INTEGER,refresh_rate INTEGER,managed INTEGER);");

		db.execSQL("CREATE UNIQUE INDEX URL_INDEX ON webcals ( uri )");
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if (oldVersion < 2)
		{
			// Databases older than version 2 lack the managed column; onCreate already includes
			// it, so only upgrades need to add it.
			db.execSQL("alter table webcals add column managed INTEGER;");
		}
	}
}
