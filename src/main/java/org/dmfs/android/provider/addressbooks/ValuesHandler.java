/*
 * Builds and writes a values element as ContentValues. On parsing, each entry child becomes one
 * key/value pair; on writing, each stored pair is emitted as one entry child. Values are stored as
 * strings, so anything that goes through a write and read comes back as a String or null.
 */
package org.dmfs.android.provider.addressbooks;

import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import app.client.xml.serializer.SerializerBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.ElementSerializer;
import xml.serial.SerializerContext;
import android.content.ContentValues;

import java.util.Iterator;
import java.util.Map;

/**
 * An object builder for the {@code values} elements.
 *
 */
class ValuesHandler extends SerializerBase<ContentValues>
{

	@Override
	public ContentValues obtain(ColumnKeys<ContentValues> parentTag, ContentValues parent, ConfigBase config)
	{
		// Each values element gets a fresh ContentValues with an initial capacity of 10.
		return new ContentValues(10);
	}


	@Override
	public <V> ContentValues applyValue(ColumnKeys<ContentValues> parentTag, ContentValues parent, ColumnKeys<V> tag, V value,
		ConfigBase config)
	{
		// Children other than entry are ignored.
		if (tag == AddressbookContract.ENTRY_TAG)
		{
			@SuppressWarnings("unchecked")
			Map.Entry<String, Object> entry = (Map.Entry<String, Object>) value;
			// A null value stays null, and any other value is stored as its string. A repeated key
			// overwrites the earlier value.
			parent.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
		}
		return parent;
	}


	@Override
	public void writeFields(ColumnKeys<ContentValues> parentTag, ContentValues parent, ElementSerializer elementSerializer,
		SerializerContext context) throws SerializationException
	{
		// valueSet yields Map.Entry<String, Object> items, which match the type of ENTRY_TAG, so
		// each pair is passed straight to EntryHandler for writing.
		Iterator<Map.Entry<String, Object>> valueIterator = parent.valueSet().iterator();
		while (valueIterator.hasNext())
		{
			elementSerializer.serializeElement(AddressbookContract.ENTRY_TAG, valueIterator.next(), context);
		}
	}
}
