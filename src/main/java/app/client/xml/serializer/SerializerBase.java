/*
 * Gives every Serializer callback a default that hands back the incoming value unchanged and
 * writes nothing, so a subclass like BooleanType overrides only the steps its element needs. The
 * parser continues with whatever each call returns, so these defaults carry the value from the
 * start tag through to the end tag.
 */
package app.client.xml.serializer;

import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.AttributeSerializer;
import xml.serial.SerializationWriter.ElementSerializer;
import xml.serial.SerializerContext;

/**
 * A {@link Serializer} that ignores attributes, children and text and writes nothing. Subclasses override what their
 * element has.
 */
public abstract class SerializerBase<T> implements Serializer<T>
{
	@Override
	public T obtain(ColumnKeys<T> key, T intermediate, ConfigBase config)
	{
		// The incoming value is the recycled object or one taken from the collector, and null when
		// neither exists, so a subclass that needs an object must create it here.
		return intermediate;
	}


	@Override
	public T setProperty(ColumnKeys<T> key, T intermediate, AttributeName attribute, String value, ConfigBase config)
	{
		return intermediate;
	}


	@Override
	public <V> T applyValue(ColumnKeys<T> key, T intermediate, ColumnKeys<V> column, V value, ConfigBase config)
	{
		return intermediate;
	}


	@Override
	public T parse(ColumnKeys<T> key, T value, String text, ConfigBase config)
	{
		return value;
	}


	@Override
	public T validate(ColumnKeys<T> key, T intermediate, ConfigBase config)
	{
		return intermediate;
	}


	@Override
	public void writeAttributes(ColumnKeys<T> key, T value, AttributeSerializer serializer, SerializerContext context) throws SerializationException
	{
	}


	@Override
	public void writeFields(ColumnKeys<T> key, T value, ElementSerializer serializer, SerializerContext context) throws SerializationException
	{
	}
}
