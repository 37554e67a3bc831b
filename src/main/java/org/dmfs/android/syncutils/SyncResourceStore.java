package org.dmfs.android.syncutils;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

/**
 * A simple resource store which stores a list of resources associated with an account.
 */
public final class SyncResourceStore
{

	/**
	 * The database.
	 */
	private final SQLiteDatabase database;

	/**
	 * The internal id of the account.
	 */
	private final long accountId;

	/**
	 * Re-usable content values object.
	 */
	private final ContentValues values = new ContentValues();

	/**
	 * Hashes of the uris of the known resources, loaded lazily.
	 */
	private Set<Integer> uriHashes = null;

	private static final String[] ID_COLUMNS = new String[] { "_id" };
	private static final String[] URI_HASH_COLUMNS = new String[] { "uri_hash" };


	public SyncResourceStore(Context context, String accountType, String syncAuthority, Account account)
	{
		// One database file per account type and authority. Every ":/" in the name becomes "_".
		SyncDatabaseHelper helper = new SyncDatabaseHelper(context, (accountType + syncAuthority + ".db").replaceAll(":/", "_"));
		database = helper.getWritableDatabase();

		// grab the account id
		Cursor cursor = null;
		long id = -1L;
		try
		{
			// Looks up this account's row; at most one is read.
			cursor = database.query("accounts", ID_COLUMNS, "name = ? AND type = ?", new String[] { account.name, account.type }, null, null, null, "1");
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				id = cursor.getLong(0);
			}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		// if there is no entry in the database, create one
		if (id < 0)
		{
			values.put("name", account.name);
			values.put("type", account.type);
			id = database.insert("accounts", null, values);
			// Cleared because the same values object is reused by addResource.
			values.clear();
		}
		accountId = id;
	}


	private Set<Integer> loadUriHashes()
	{
		Cursor cursor = null;
		try
		{
			cursor = database.query("resources", URI_HASH_COLUMNS, "account = ?", new String[] { Long.toString(accountId) }, null, null, null);
			if (cursor == null)
			{
				return null;
			}

			// Sized for at least 64 entries so small stores don't rehash while growing.
			Set<Integer> result = new HashSet<Integer>(Math.max(cursor.getCount(), 64));
			while (cursor.moveToNext())
			{
				result.add(cursor.getInt(0));
			}

			return result;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}


	public void close()
	{
		database.close();
	}


	public void addResource(String uri)
	{
		// The shared values object is overwritten key by key on every call.
		values.put("account", accountId);
		values.put("uri", uri);
		values.put("uri_hash", uri.hashCode());
		database.insert("resources", null, values);

		// The cache is only updated once loaded; otherwise the next lookup loads it fresh.
		if (uriHashes != null)
		{
			uriHashes.add(uri.hashCode());
		}
	}


	public boolean hasResource(String uri)
	{
		if (uriHashes == null)
		{
			uriHashes = loadUriHashes();
		}

		// A missing hash proves absence. A present hash may be a collision, so the exact uri is
		// still checked.
		if (uriHashes != null && !uriHashes.contains(uri.hashCode()))
		{
			return false;
		}

		// the hash is known (or could not be checked), so look up the exact uri
		Cursor cursor = null;
		try
		{
			cursor = database.query("resources", null, "account = ? AND uri = ?", new String[] { Long.toString(accountId), uri }, null, null, null, "1");
			return cursor != null && cursor.getCount() > 0;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}


	public void removeResource(String uri)
	{
		if (uriHashes != null)
		{
			uriHashes.remove(uri.hashCode());
		}
		database.delete("resources", "account = ? AND uri = ?", new String[] { Long.toString(accountId), uri });
	}

}
