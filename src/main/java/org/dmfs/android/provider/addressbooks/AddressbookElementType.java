/*
 * Reads and writes an addressbook element as an AddressBookAccount. While parsing, obtain creates
 * a placeholder, and setProperty collects the id and account attributes into its values. When the
 * values child arrives, applyValue builds the real object from those attributes and the child's
 * columns. Writing emits the id, the account attributes when an account is set, and then the
 * values as a child element.
 */
package org.dmfs.android.provider.addressbooks;

import android.accounts.Account;
import android.content.ContentValues;

import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import app.client.xml.serializer.SerializerBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.AttributeSerializer;
import xml.serial.SerializationWriter.ElementSerializer;
import xml.serial.SerializerContext;

/**
 * An object builder for {@code addressbook} elements. The attributes hold the id and the account of the address book (if it has one), the
 * {@code values} child holds its columns, including the primary account.
 */
class AddressbookElementType extends SerializerBase<AddressBookAccount>
{

	/**
	 * Starts with an object whose values only collect the attributes until the values element arrives.
	 */
	@Override
	public AddressBookAccount obtain(ColumnKeys<AddressBookAccount> parentTag, AddressBookAccount parent, ConfigBase config)
	{
		// The null accounts and id 0 are placeholders. The ContentValues, sized for three entries,
		// is only a scratch map for the attributes.
		return new AddressBookAccount(null, null, 0, new ContentValues(3));
	}


	@Override
	public AddressBookAccount setProperty(ColumnKeys<AddressBookAccount> parentTag, AddressBookAccount parent, AttributeName attribute, String value,
		ConfigBase config)
	{
		// Any other attribute is dropped. applyValue reads this map back by the keys id,
		// account_name and account_type.
		if (attribute == AddressBookAccount.ID_COLUMN || attribute == AddressBookAccount.ACCOUNT_NAME_COLUMN
			|| attribute == AddressBookAccount.ACCOUNT_TYPE_COLUMN)
		{
			parent.values.put(attribute.localName, value);
		}
		return parent;
	}


	@Override
	public <V> AddressBookAccount applyValue(ColumnKeys<AddressBookAccount> parentTag, AddressBookAccount parent, ColumnKeys<V> tag, V value,
		ConfigBase config)
	{
		if (tag == AddressbookContract.VALUES_TAG)
		{
			ContentValues attributes = parent.values;
			ContentValues values = (ContentValues) value;
			// With no account_name attribute the address book has no account of its own, so
			// account becomes null. The primary account always comes from the columns of the
			// values child.
			Account account = attributes.containsKey("account_name") ? new Account(attributes.getAsString("account_name"),
				attributes.getAsString("account_type")) : null;
			return new AddressBookAccount(account, new Account(values.getAsString("account_name"), values.getAsString("account_type")),
				attributes.getAsInteger("id"), values);
		}
		// Any other child leaves the object unchanged.
		return parent;
	}


	@Override
	public void writeAttributes(ColumnKeys<AddressBookAccount> parentTag, AddressBookAccount parent, AttributeSerializer attributeSerializer,
		SerializerContext context) throws SerializationException
	{
		attributeSerializer.writeAttribute(AddressBookAccount.ID_COLUMN, Integer.toString(parent.addressbookId), context);
		if (parent.account != null)
		{
			attributeSerializer.writeAttribute(AddressBookAccount.ACCOUNT_NAME_COLUMN, parent.account.name, context);
			attributeSerializer.writeAttribute(AddressBookAccount.ACCOUNT_TYPE_COLUMN, parent.account.type, context);
		}
	}


	@Override
	public void writeFields(ColumnKeys<AddressBookAccount> parentTag, AddressBookAccount parent, ElementSerializer elementSerializer,
		SerializerContext context) throws SerializationException
	{
		elementSerializer.serializeElement(AddressbookContract.VALUES_TAG, parent.values, context);
	}
}
