package org.dmfs.android.provider.addressbooks;

/**
 * An object builder for {@code addressbooks} elements.
 *
 */
class AddressbooksHandler extends h.a.A.a.a_2<b.d.j<AddressBookAccount>>
{

	@Override
	public b.d.j<AddressBookAccount> b(h.a.A.b_2<b.d.j<AddressBookAccount>> parentTag,
		b.d.j<AddressBookAccount> parent, h.a.A.b.a_2 config)
	{
		return new b.d.j<AddressBookAccount>(16);
	}


	@Override
	public <V> b.d.j<AddressBookAccount> a(h.a.A.b_2<b.d.j<AddressBookAccount>> parentTag, b.d.j<AddressBookAccount> parent, h.a.A.b_2<V> tag,
		V value, h.a.A.b.a_2 config)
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
	public void a(h.a.A.b_2<b.d.j<AddressBookAccount>> parentTag, b.d.j<AddressBookAccount> parent,
		h.a.A.c.e_2.b_2 elementSerializer, h.a.A.c.a_2 context) throws h.a.A.c.b_2
	{
		// Writes the address books in positional order.
		int size = parent.b();
		for (int i = 0; i < size; i++)
		{
			elementSerializer.a(AddressbookContract.ADDRESSBOOK_TAG, parent.e(i), context);
		}
	}
}
