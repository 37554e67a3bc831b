package org.dmfs.android.provider.addressbooks;

import android.content.ContentValues;

import java.util.Iterator;
import java.util.Map;

/**
 * An object builder for the {@code values} elements.
 *
 */
class ValuesHandler extends h.a.A.a.a_2<ContentValues>
{

	/**
	 * Each values element starts a fresh map.
	 */
	@Override
	public ContentValues b(h.a.A.b_2<ContentValues> parentTag, ContentValues parent, h.a.A.b.a_2 config)
	{
		return new ContentValues(10);
	}


	@Override
	public <V> ContentValues a(h.a.A.b_2<ContentValues> parentTag, ContentValues parent, h.a.A.b_2<V> tag, V value,
		h.a.A.b.a_2 config)
	{
		if (tag == AddressbookContract.ENTRY_TAG)
		{
			@SuppressWarnings("unchecked")
			Map.Entry<String, Object> entry = (Map.Entry<String, Object>) value;
			// Every value is stored as a string: an Integer 1 reads back as "1", which
			// getAsInteger still parses to 1.
			parent.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
		}
		return parent;
	}


	/**
	 * Writes one entry element per key.
	 */
	@Override
	public void a(h.a.A.b_2<ContentValues> parentTag, ContentValues parent, h.a.A.c.e_2.b_2 elementSerializer,
		h.a.A.c.a_2 context) throws h.a.A.c.b_2
	{
		Iterator<Map.Entry<String, Object>> valueIterator = parent.valueSet().iterator();
		while (valueIterator.hasNext())
		{
			elementSerializer.a(AddressbookContract.ENTRY_TAG, valueIterator.next(), context);
		}
	}
}
