package org.dmfs.android.provider.addressbooks;

import app.client.xml.ColumnKeys;
import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;

import java.io.IOException;

/**
 * Provides access to the values of a single address book.
 *
 */
@Deprecated
public class AddressbookSettings implements h.a.a.m.c_2
{

	/**
	 * The wrapped settings store.
	 */
	private final h.a.a.m.b_2 store;

	/**
	 * Values last read by getString; starts empty so putString has a map before any read.
	 */
	private ContentValues values = new ContentValues();


	public AddressbookSettings(ContentResolver resolver, Account account)
	{
		this.store = new h.a.a.m.b_2(resolver, account);
	}


	public ContentValues getValues()
	{
		return values;
	}


	@Override
	public <V> V a(ColumnKeys<V> key)
	{
		return store.a(key);
	}


	@Override
	public <V> V getKey(ColumnKeys<V> key, V value)
	{
		return store.a(key, value);
	}


	/**
	 * Get a string from the settings.
	 * 
	 * @param key
	 *            The key of the value.
	 * 
	 * @return The value stored under the given key, or <code>null</code> if no such key exists or has no string value.
	 */
	public String getString(String key)
	{
		// Replaces the held values with the ones read from the store under VALUES_TAG.
		values = a(AddressbookContract.VALUES_TAG);
		return values == null ? null : values.getAsString(key);
	}


	/**
	 * Store a string in the settings.
	 * 
	 * @param key
	 *            The key to store the values for.
	 * @param value
	 *            The value to store.
	 */
	public void putString(String key, String value)
	{
		ContentValues stored = a(AddressbookContract.VALUES_TAG);
		values = stored == null ? new ContentValues() : stored;
		values.put(key, value);
		getKey(AddressbookContract.VALUES_TAG, values);
	}


	/**
	 * Saves the settings.
	 */
	public void save() throws IOException
	{
		// Changes are written only here; close does not save.
		store.a();
	}


	/**
	 * Closes the settings store.
	 */
	public void close()
	{
		store.b();
	}

}
