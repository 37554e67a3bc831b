package app.xml.handlers;

import java.util.HashSet;
import java.util.Set;

import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import app.client.xml.serializer.Serializer;
import app.client.xml.serializer.SerializerBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.ElementSerializer;
import xml.serial.SerializerContext;

/**
 * An element whose value is the set of the values of its children. Either the children of one descriptor are
 * collected, or every child read by one handler. In the second form the values are names (like the entries of
 * DAV:resourcetype) and each one is written as an element of that name.
 */
public final class SetHandler<E> extends SerializerBase<Set<E>>
{
	private final ColumnKeys<E> elementKey;

	private final Serializer<E> elementHandler;


	public SetHandler(ColumnKeys<E> elementKey)
	{
		this.elementKey = elementKey;
		this.elementHandler = elementKey.handler;
	}


	public SetHandler(Serializer<E> elementHandler)
	{
		this.elementKey = null;
		this.elementHandler = elementHandler;
	}


	@Override
	public Set<E> obtain(ColumnKeys<Set<E>> key, Set<E> intermediate, ConfigBase config)
	{
		if (intermediate != null)
		{
			intermediate.clear();
			return intermediate;
		}
		return new HashSet<E>(16);
	}


	@SuppressWarnings("unchecked")
	@Override
	public <V> Set<E> applyValue(ColumnKeys<Set<E>> key, Set<E> intermediate, ColumnKeys<V> column, V value, ConfigBase config)
	{
		if (elementKey != null ? column == elementKey : column.handler == elementHandler)
		{
			intermediate.add((E) value);
		}
		return intermediate;
	}


	@Override
	public void writeFields(ColumnKeys<Set<E>> key, Set<E> value, ElementSerializer serializer, SerializerContext context) throws SerializationException
	{
		if (value == null)
		{
			return;
		}
		for (E element : value)
		{
			serializer.serializeElement(elementKey != null ? elementKey : ColumnKeys.of((AttributeName) element, elementHandler, null), element,
				context);
		}
	}
}
