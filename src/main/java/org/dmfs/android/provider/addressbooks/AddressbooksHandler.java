package org.dmfs.android.provider.addressbooks;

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
class AddressbooksHandler extends SerializerBase<b.d.j<AddressBookAccount>>
{

	@Override
	public b.d.j<AddressBookAccount> obtain(ColumnKeys<b.d.j<AddressBookAccount>> parentTag,
		b.d.j<AddressBookAccount> parent, ConfigBase config)
	{
		return new b.d.j<AddressBookAccount>(16);
	}


	@Override
	public <V> b.d.j<AddressBookAccount> applyValue(ColumnKeys<b.d.j<AddressBookAccount>> parentTag, b.d.j<AddressBookAccount> parent, ColumnKeys<V> tag,
		V value, ConfigBase config)
	{
		// Child elements other than addressbook are ignored. Each address book is stored under its
		// addressbookId.
		if (tag == AddressbookContract.ADDRESSBOOK_TAG)
		{
			AddressBookAccount addressbookAccount = (AddressBookAccount) value;
			parent.c(addressbookAccount.addressbookId, addressbookAccount);
		}
		return parent;
	}


	@Override
	public void writeFields(ColumnKeys<b.d.j<AddressBookAccount>> parentTag, b.d.j<AddressBookAccount> parent,
		ElementSerializer elementSerializer, SerializerContext context) throws SerializationException
	{
		// Writes the address books in positional order.
		int size = parent.b();
		for (int i = 0; i < size; i++)
		{
			elementSerializer.serializeElement(AddressbookContract.ADDRESSBOOK_TAG, parent.e(i), context);
		}
	}
}
