/*
 * Stores group memberships in a local SQLite table until they can be written to the contacts
 * provider. Rows arrive through insert on the pending_memberships URI and can be queried or
 * deleted there. Querying the trigger_flush URI reads the pending rows, checks each group's owning
 * account against the row's account, and resolves the contact UID to a raw contact id. It then
 * queues one GroupMembership insert per match in a single batch. After the batch runs, handled
 * rows are deleted; rows whose raw contact is missing remain for a later flush.
 */
package org.dmfs.contacts.providers;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import contacts.groups.BatchOperations;
import app.sync.log.Log2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * A content provider to keep track of group memberships we were informed about but couldn't add yet.
 * 
 * Waiting memberships are flushed when <code>trigger_flush</code> is queried. This happens in the query() method.
 * 
 */
public final class PendingMembershipProvider extends ContentProvider
{

	private SQLiteDatabase database;
	private AuthorityUris uris;
	private UriMatcher uriMatcher;


	/**
	 * Returns the _id of the first raw contact in the given account whose SYNC2 column equals the
	 * contact UID. It returns -1 when no row matches or the query yields no cursor, and the flush
	 * uses -1 to leave a row pending.
	 */
	private long findRawContactId(String sync2, Account account)
	{
		Cursor cursor = getContext().getContentResolver().query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID, RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE, RawContacts.SYNC2 },
				"sync2=? and account_name=? and account_type=?", new String[] { sync2, account.name, account.type }, null);
		try
		{
			if (cursor != null && cursor.moveToFirst())
			{
				return cursor.getLong(0);
			}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return -1;
	}


	/**
	 * Maps each group row id to its owning account, read from the contacts Groups table. Groups
	 * with a missing or empty account name or type are left out, so pending rows for them are
	 * later deleted without a membership being written.
	 */
	public Map<Long, Account> getGroupAccounts()
	{
		Map<Long, Account> accounts = new HashMap<Long, Account>();
		Cursor cursor = getContext().getContentResolver().query(Groups.CONTENT_URI, new String[] { Groups._ID, Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE }, null,
				null, null);
		if (cursor != null)
		{
			try
			{
				while(cursor.moveToNext())
				{
					Long id = cursor.getLong(0);
					String accountName = cursor.getString(1);
					String accountType = cursor.getString(2);
					if(id != null && accountName != null && accountName.length() != 0 && accountType != null && accountType.length() != 0)
						accounts.put(id,new Account(accountName, accountType));
				}
			}
			finally
			{
				cursor.close();
			}
		}
		return accounts;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		// Only the pending_memberships URI (code 1) accepts deletes. The caller's selection is
		// applied to the table unchanged, so a null selection removes every row.
		if (uriMatcher.match(uri) != 1)
		{
			// Validate the requested uri
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		int updateCount = database.delete("pending_memberships", selection, selectionArgs);

		// notify observers
		getContext().getContentResolver().notifyChange(uri, null);
		return updateCount;
	}


	@Override
	public String getType(Uri uri)
	{
		// Both known URIs report a directory MIME type; any other URI is rejected.
		switch (uriMatcher.match(uri))
		{
			case 1:
				return "vnd.android.cursor.dir/vnd.org.dmfs.contacts.pending_membership";

			case 2:
				return "vnd.android.cursor.dir/vnd.org.dmfs.contacts.pending_membership_trigger_flush";

			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}


	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		// Validate the requested uri
		if (uriMatcher.match(uri) != 1)
		{
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		Log2.debug("PendingMembershipProvider", "inserting pending ms " + values.getAsString("contact_uid"));
		long rowId;
		// On API 8 and later, a clash with the unique index is ignored instead of raising an
		// error.
		if (Build.VERSION.SDK_INT >= 8)
		{
			rowId = database.insertWithOnConflict("pending_memberships", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		}
		else
		{
			// Older platforms lack insertWithOnConflict, so a failed plain insert is treated as a
			// possible duplicate and the existing row's id is looked up instead.
			rowId = database.insert("pending_memberships", null, values);
			if (rowId == -1)
			{
				// try to retrieve the current value
				values.remove("group_type");
				// group_type was removed above because it is not in the unique index. The
				// remaining columns form the selection, e.g. group_id, contact_uid, account_name
				// and account_type give "group_id=? and contact_uid=? and account_name=? and
				// account_type=? " in whatever order valueSet yields.
				StringBuilder selection = new StringBuilder();
				String[] selectionArgs = new String[values.size()];
				int i = 0;
				for (Entry<String, Object> dataEntry : values.valueSet())
				{
					if (i > 0)
					{
						selection.append("and ");
					}
					selection.append(dataEntry.getKey());
					selection.append("=? ");
					selectionArgs[i++] = dataEntry.getValue().toString();
				}
				Cursor c = database.query("pending_memberships", new String[] { "_id" }, selection.toString(), selectionArgs, null, null, null);
				if (c != null)
				{
					try
					{
						if (c.moveToFirst())
						{
							rowId = c.getLong(0);
						}
					}
					finally
					{
						c.close();
					}
				}
			}
		}

		Uri pendingMembershipsUri = uris.getUri("pending_memberships");
		// A row id of 0 or more gives a row URI such as .../pending_memberships/7, which observers
		// are told about. A negative id or a missing base URI ends in SQLException.
		if (rowId >= 0 && pendingMembershipsUri != null)
		{
			Uri mUri = ContentUris.withAppendedId(pendingMembershipsUri, rowId);

			// notify observers
			getContext().getContentResolver().notifyChange(mUri, null);
			return mUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}


	@Override
	public boolean onCreate()
	{
		Context ctx = getContext();
		PendingMembershipsDbHelper helper = new PendingMembershipsDbHelper(ctx);
		database = helper.getWritableDatabase();
		uris = PendingMembershipUris.getInstance(getContext());

		// Match codes: 1 for the memberships table, 2 for the flush trigger, and -1 for no match.
		uriMatcher = new UriMatcher(-1);
		uriMatcher.addURI(uris.authority, "pending_memberships", 1);
		uriMatcher.addURI(uris.authority, "trigger_flush", 2);

		return database != null;
	}


	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		switch (uriMatcher.match(uri))
		{
			case 1:
				// Plain table query. The notification URI lets holders of the cursor learn of the
				// notifyChange calls made by insert and delete.
				Cursor cursor = database.query("pending_memberships", projection, selection, selectionArgs, null, null, sortOrder);
				if (cursor != null)
				{
					cursor.setNotificationUri(getContext().getContentResolver(), uri);
				}
				return cursor;

			// Flushing happens as a side effect of a query and always returns null. selection and
			// selectionArgs limit which pending rows are processed.
			case 2:
			{
				long time = System.currentTimeMillis();

				Log2.debug("PendingMembershipProvider", "writing memberships");
				
				Map<Long, Account> accounts = getGroupAccounts();
				
				// execute and remove pending memberships
				cursor = database.query("pending_memberships", new String[] { "_id", "group_id", "contact_uid", "group_type", "account_name", "account_type" }, selection,
						selectionArgs, null, null, null);
				if (cursor != null && accounts != null)
				{
					List<Long> success = new ArrayList<Long>();
					BatchOperations batch = new BatchOperations(getContext().getContentResolver(), ContactsContract.AUTHORITY);
					try
					{
						while (cursor.moveToNext())
						{
							Long id = cursor.getLong(0);
							Long groupId = cursor.getLong(1);
							String contactUid = cursor.getString(2);
							String groupType = cursor.getString(3);
							String accountName = cursor.getString(4);
							String accountType = cursor.getString(5);
							
							// A row is written only when its group is in the account map and that
							// account's name and type equal the row's account columns.
							Account groupAccount = accounts.get(groupId);
							
							if(groupAccount != null && groupAccount.name.equals(accountName) && groupAccount.type.equals(accountType))
							{
								long rawContactId = findRawContactId(contactUid, groupAccount);
	
								// With no raw contact yet, continue skips success.add, so the row
								// stays for a later flush.
								if (rawContactId < 0)
								{
									// skip this one... raw contact not found in database
									continue;
								}
								else
								{
									// The insert URI names the account and marks the caller as a
									// sync adapter. SYNC4 keeps the contact UID and SYNC3 the
									// group type alongside the membership.
									ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI.buildUpon().appendQueryParameter(RawContacts.ACCOUNT_NAME, accountName)
											.appendQueryParameter(RawContacts.ACCOUNT_TYPE, accountType).appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build());
									builder.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
									builder.withValue(GroupMembership.RAW_CONTACT_ID, rawContactId);
									builder.withValue(GroupMembership.GROUP_ROW_ID, groupId);
									builder.withValue(Data.SYNC4, contactUid);
									builder.withValue(Data.SYNC3, groupType);
									
									Log2.debug("PendingMembershipProvider", "adding " + contactUid +"(" + rawContactId +") to group " + groupId);
									
	
									batch.add(builder.build());
								}
							}
							// either the operation was added to the list or the group
							// is not associated to the account

							success.add(id);
						}
					}
					finally
					{
						cursor.close();
					}
					Log2.debug("PendingMembershipProvider", "writing memberships execute");
					// All queued inserts run together here. Rows are deleted only after execute
					// returns, so an exception from it leaves every row pending.
					batch.execute();
					for (Long id : success)
					{
						// Rows whose group was unknown or belonged to another account are deleted
						// here as well, even though nothing was written for them.
						database.delete("pending_memberships", "_id=" + id, null);
					}
				}
				Log2.debug("PendingMembershipProvider", "writing memberships done in " + (System.currentTimeMillis() - time) + " ms");
				return null;
			}

			default:
				throw new UnsupportedOperationException("query not allowed on " + uri);
		}
	}


	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		// Pending rows can only be inserted, queried or deleted.
		throw new UnsupportedOperationException("update not allowed");
	}

}
