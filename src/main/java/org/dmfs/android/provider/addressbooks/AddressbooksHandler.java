/*
 * Builds and writes the addressbooks element as a SparseArrayCompat of AddressBookAccount keyed by
 * address book id. Parsing starts with obtain, applyValue then adds each addressbook child, and
 * writeFields emits one addressbook child per stored account.
 */
package org.dmfs.android.provider.addressbooks;

import androidx.collection.SparseArrayCompat;
import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import app.client.xml.serializer.SerializerBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.ElementSerializer;
import xml.serial.SerializerContext;

/**
 * An object builder for {@code addressbooks} elements.
 *
 */
class AddressbooksHandler extends SerializerBase<SparseArrayCompat<AddressBookAccount>>
{

	@Override
	public SparseArrayCompat<AddressBookAccount> obtain(ColumnKeys<SparseArrayCompat<AddressBookAccount>> parentTag,
		SparseArrayCompat<AddressBookAccount> parent, ConfigBase config)
	{
		// Each addressbooks element gets a fresh array with an initial capacity of 16, which grows
		// as needed.
		return new SparseArrayCompat<AddressBookAccount>(16);
	}


	@Override
	public <V> SparseArrayCompat<AddressBookAccount> applyValue(ColumnKeys<SparseArrayCompat<AddressBookAccount>> parentTag, SparseArrayCompat<AddressBookAccount> parent, ColumnKeys<V> tag,
		V value, ConfigBase config)
	{
		// The identity check uses the shared descriptor. Children with any other tag are ignored,
		// and the array is returned unchanged.
		if (tag == AddressbookContract.ADDRESSBOOK_TAG)
		{
			AddressBookAccount addressbookAccount = (AddressBookAccount) value;
			// Keying by addressbookId means a later child with the same id replaces an earlier
			// one: ids 3, 5, 3 leave two entries.
			parent.put(addressbookAccount.addressbookId, addressbookAccount);
		}
		return parent;
	}


	@Override
	public void writeFields(ColumnKeys<SparseArrayCompat<AddressBookAccount>> parentTag, SparseArrayCompat<AddressBookAccount> parent,
		ElementSerializer elementSerializer, SerializerContext context) throws SerializationException
	{
		int size = parent.size();
		// SparseArrayCompat keeps its keys in ascending order, so the address books are written
		// sorted by id.
		for (int i = 0; i < size; i++)
		{
			elementSerializer.serializeElement(AddressbookContract.ADDRESSBOOK_TAG, parent.valueAt(i), context);
		}
	}
}
