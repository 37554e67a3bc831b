/*
 * Defines the descriptors for the XML elements and attributes of the address book namespace, each
 * pairing a name with the handler that builds or writes that element. The handlers compare tags
 * against these constants by identity, so the same instances must be used on both sides. An
 * addressbooks element holds addressbook elements, a values element holds entry elements, and an
 * entry holds either text or an empty null element. It also contains a read-only Map.Entry that
 * EntryHandler uses for one parsed key/value pair.
 */
package org.dmfs.android.provider.addressbooks;

import androidx.collection.SparseArrayCompat;
import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.xml.handlers.AttributeNameHandler;
import android.content.ContentValues;

import java.util.Map;

public class AddressbookContract
{
	/**
	 * The {@code "key"} attribute of an entry.
	 */
	final static AttributeName KEY_COLUMN = AttributeName.of("key");
	/**
	 * Descriptor for {@code "null"} elements.
	 */
	final static ColumnKeys<AttributeName> NULL_TAG = ColumnKeys.of(AttributeName.of(
		"http://dmfs.org/ns/addressbookprovider", "null"), AttributeNameHandler.INSTANCE);
	/**
	 * Descriptor for {@code "entry"} elements.
	 */
	final static ColumnKeys<Map.Entry<String, Object>> ENTRY_TAG = ColumnKeys.of(AttributeName
		.of("http://dmfs.org/ns/addressbookprovider", "entry"), new EntryHandler());
	/**
	 * Descriptor for {@code values} elements.
	 */
	final static ColumnKeys<ContentValues> VALUES_TAG = ColumnKeys.of(AttributeName
		.of("http://dmfs.org/ns/addressbookprovider", "values"), new ValuesHandler());
	/**
	 * Descriptor for {@code addressbook} elements.
	 */
	final static ColumnKeys<AddressBookAccount> ADDRESSBOOK_TAG = ColumnKeys
		.of(AttributeName.of("http://dmfs.org/ns/addressbookprovider",
			"addressbook"), AddressBookAccount.TYPE);
	/**
	 * Descriptor for {@code addressbooks} elements.
	 */
	final static ColumnKeys<SparseArrayCompat<AddressBookAccount>> ADDRESSBOOKS_TAG = ColumnKeys
		.of(AttributeName.of("http://dmfs.org/ns/addressbookprovider",
			"addressbooks"), new AddressbooksHandler());


	/**
	 * An immutable pair produced while parsing an entry element. A null value means the entry was
	 * written as a null child, not as empty text.
	 */
	static final class KeyValueEntry implements Map.Entry<String, Object>
	{

		private final String key;
		private final Object value;


		public KeyValueEntry(String key, Object value)
		{
			this.key = key;
			this.value = value;
		}


		@Override
		public String getKey()
		{
			return key;
		}


		@Override
		public Object getValue()
		{
			return value;
		}


		@Override
		public Object setValue(Object newValue)
		{
			// setValue always throws, so a parsed entry cannot be changed; a new instance is
			// needed instead.
			throw new UnsupportedOperationException("setValue not implemented");
		}
	}

}
