package org.dmfs.android.provider.addressbooks;

import android.content.ContentValues;

import java.util.Map;

/**
 * Document structure: addressbooks holds addressbook elements. A values element holds entry
 * elements, each with a key attribute and either text or a null child element.
 */
public class AddressbookContract
{
	/**
	 * The {@code "key"} attribute of an entry.
	 */
	final static h.a.A.c_2 KEY_COLUMN = h.a.A.c_2.a("key");
	/**
	 * Descriptor for {@code "null"} elements.
	 */
	final static h.a.A.b_2<h.a.A.c_2> NULL_TAG = h.a.A.b_2.a(h.a.A.c_2.a(
		"http://dmfs.org/ns/addressbookprovider", "null"), h.a.A.a.g_2.a);
	/**
	 * Descriptor for {@code "entry"} elements.
	 */
	final static h.a.A.b_2<Map.Entry<String, Object>> ENTRY_TAG = h.a.A.b_2.a(h.a.A.c_2
		.a("http://dmfs.org/ns/addressbookprovider", "entry"), new EntryHandler());
	/**
	 * Descriptor for {@code values} elements.
	 */
	final static h.a.A.b_2<ContentValues> VALUES_TAG = h.a.A.b_2.a(h.a.A.c_2
		.a("http://dmfs.org/ns/addressbookprovider", "values"), new ValuesHandler());
	/**
	 * Descriptor for {@code addressbook} elements.
	 */
	final static h.a.A.b_2<AddressBookAccount> ADDRESSBOOK_TAG = h.a.A.b_2
		.a(h.a.A.c_2.a("http://dmfs.org/ns/addressbookprovider",
			"addressbook"), AddressBookAccount.TYPE);
	/**
	 * Descriptor for {@code addressbooks} elements.
	 */
	final static h.a.A.b_2<b.d.j<AddressBookAccount>> ADDRESSBOOKS_TAG = h.a.A.b_2
		.a(h.a.A.c_2.a("http://dmfs.org/ns/addressbookprovider",
			"addressbooks"), new AddressbooksHandler());


	/**
	 * Immutable entry; setValue always throws. A null value stands for a null element.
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
			throw new UnsupportedOperationException("setValue not implemented");
		}
	}

}
