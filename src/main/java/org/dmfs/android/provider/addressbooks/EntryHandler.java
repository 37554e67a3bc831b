/*
 * Parses and writes entry elements, each holding one key/value pair. When parsing, setProperty
 * stores the key attribute in the parser config state. Then either text content (parse) or a null
 * child (applyValue) turns that stored key into a KeyValueEntry, so the key attribute must be
 * handled before either of these runs for the same element. Writing mirrors this: the key
 * attribute first, then the value as text or an empty null element. Checked parse errors are
 * rethrown unchecked, because the overridden signatures do not declare them.
 */
package org.dmfs.android.provider.addressbooks;

import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import app.client.xml.parser.ProviderParseException;
import app.client.xml.serializer.SerializerBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.AttributeSerializer;
import xml.serial.SerializationWriter.ElementSerializer;
import xml.serial.SerializerContext;
import java.util.Map;

/**
 * An object builder for {@code entry} elements.
 *
 */
class EntryHandler extends SerializerBase<Map.Entry<String, Object>>
{

	@Override
	public <V> Map.Entry<String, Object> applyValue(ColumnKeys<Map.Entry<String, Object>> parentTag, Map.Entry<String, Object> parent, ColumnKeys<V> tag,
		V value, ConfigBase config)
	{
		try
		{
			// A null child marks an entry whose value is null, which is distinct from an empty
			// text value.
			if (tag == AddressbookContract.NULL_TAG)
			{
				Object key = config.getState();
				if (key == null)
				{
					throw new ProviderParseException("An entry must have a key.");
				}
				return new AddressbookContract.KeyValueEntry(key.toString(), null);
			}
			// Any child element other than null is rejected.
			throw new ProviderParseException("Illegal child element: " + tag);
		}
		catch (Throwable e)
		{
			// The caught throwable is rethrown as it is, not wrapped, so callers still see a
			// ProviderParseException.
			throw sneakyThrow(e);
		}
	}


	@Override
	public Map.Entry<String, Object> setProperty(ColumnKeys<Map.Entry<String, Object>> parentTag, Map.Entry<String, Object> parent, AttributeName attribute,
		String value, ConfigBase config)
	{

		if (attribute == AddressbookContract.KEY_COLUMN)
		{
			// Other attributes are ignored, and the parent is returned unchanged because the entry
			// is built later from the stored key.
			config.setState(value);
		}

		return parent;
	}


	@Override
	public Map.Entry<String, Object> parse(ColumnKeys<Map.Entry<String, Object>> parentTag, Map.Entry<String, Object> parent, String text,
		ConfigBase config)
	{
		try
		{
			Object key = config.getState();
			if (key == null)
			{
				throw new ProviderParseException("An entry must have a key.");
			}
			// The text becomes the string value: key="name" with text "Work" gives the entry
			// name=Work.
			return new AddressbookContract.KeyValueEntry(key.toString(), text);
		}
		catch (Throwable e)
		{
			throw sneakyThrow(e);
		}
	}


	@Override
	public void writeAttributes(ColumnKeys<Map.Entry<String, Object>> parentTag, Map.Entry<String, Object> parent, AttributeSerializer attributeSerializer,
		SerializerContext context) throws SerializationException
	{
		attributeSerializer.writeAttribute(AddressbookContract.KEY_COLUMN, parent.getKey(), context);
	}


	@Override
	public void writeFields(ColumnKeys<Map.Entry<String, Object>> parentTag, Map.Entry<String, Object> parent,
		ElementSerializer elementSerializer, SerializerContext context) throws SerializationException
	{
		if (parent.getValue() == null)
		{
			// A null value is written as an empty null element so that it reads back as null
			// rather than as empty text.
			elementSerializer.serializeElement(AddressbookContract.NULL_TAG, null, context);
		}
		else
		{
			// Non-null values are written with toString, so an Integer 1 reads back as the String
			// "1".
			elementSerializer.writeText(parent.getValue().toString(), context);
		}
	}


	/**
	 * Rethrows the given {@link Throwable} without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased at runtime, so the original throwable propagates
		// without being wrapped.
		throw (T) thrown;
	}

}
