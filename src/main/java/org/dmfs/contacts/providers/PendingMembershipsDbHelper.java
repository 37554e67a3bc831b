/*
 * Creates and upgrades the SQLite file holding pending memberships at schema version 2. It holds
 * one table plus a unique index over group id, contact UID and both account columns.
 */
package org.dmfs.contacts.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PendingMembershipsDbHelper extends SQLiteOpenHelper
{

		PendingMembershipsDbHelper(Context context)
		{
			super(context, "pendingmemberships.db", null, 2);
		}


		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL("CREATE TABLE pending_memberships ( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "group_id INTEGER,account_name TEXT,account_type TEXT,contact_uid TEXT,group_type TEXT" + ");");
			// This unique index is what makes a repeated membership for the same group, contact
			// and account collide on insert.
			db.execSQL("CREATE UNIQUE INDEX GROUP_INDEX ON pending_memberships ( group_id, contact_uid, account_name, account_type )");
		}


		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Upgrading from version 1 only adds the two account columns; the existing index is
			// left as it was.
			if(oldVersion < 2)
			{
				db.execSQL("ALTER TABLE pending_memberships ADD COLUMN account_name TEXT;");
				db.execSQL("ALTER TABLE pending_memberships ADD COLUMN account_type TEXT;");
			}
		}
	}
