package app.xml.handlers;

import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import app.client.xml.serializer.SerializerBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.ElementSerializer;
import xml.serial.SerializerContext;

/**
 * An element that only wraps one child element and takes the child's value as its own, like DAV:location around
 * DAV:href.
 */
public final class ChildElementHandler<T> extends SerializerBase<T>
{
	private final ColumnKeys<T> child;


	public ChildElementHandler(ColumnKeys<T> child)
	{
		this.child = child;
	}


	@SuppressWarnings("unchecked")
	@Override
	public <V> T applyValue(ColumnKeys<T> key, T intermediate, ColumnKeys<V> column, V value, ConfigBase config)
	{
		return column == child ? (T) value : intermediate;
	}


	@Override
	public void writeFields(ColumnKeys<T> key, T value, ElementSerializer serializer, SerializerContext context) throws SerializationException
	{
		if (value != null)
		{
			serializer.serializeElement(child, value, context);
		}
	}
}
