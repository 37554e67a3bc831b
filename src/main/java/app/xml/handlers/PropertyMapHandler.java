/*
 * Parses an element such as DAV:prop into a map from each child's descriptor to its parsed value,
 * and writes such a map back as one child element per entry. The shared INSTANCE starts its new
 * maps with capacity 16.
 */
package app.xml.handlers;

import java.util.HashMap;
import java.util.Map;

import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import app.client.xml.serializer.SerializerBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.ElementSerializer;
import xml.serial.SerializerContext;

/**
 * An element whose value maps each child's descriptor to the child's value, like DAV:prop.
 */
public final class PropertyMapHandler extends SerializerBase<Map<ColumnKeys<?>, Object>>
{
	public final static PropertyMapHandler INSTANCE = new PropertyMapHandler(16);

	private final int capacity;


	/**
	 * @param capacity
	 *            The initial capacity of new maps.
	 */
	public PropertyMapHandler(int capacity)
	{
		this.capacity = capacity;
	}


	@Override
	public Map<ColumnKeys<?>, Object> obtain(ColumnKeys<Map<ColumnKeys<?>, Object>> key, Map<ColumnKeys<?>, Object> intermediate, ConfigBase config)
	{
		if (intermediate != null)
		{
			// A map left from earlier parsing is cleared and reused, so capacity only applies to
			// newly made maps.
			intermediate.clear();
			return intermediate;
		}
		return new HashMap<ColumnKeys<?>, Object>(capacity);
	}


	@Override
	public <V> Map<ColumnKeys<?>, Object> applyValue(ColumnKeys<Map<ColumnKeys<?>, Object>> key, Map<ColumnKeys<?>, Object> intermediate,
		ColumnKeys<V> column, V value, ConfigBase config)
	{
		// Every child is kept, whatever its descriptor; a repeated descriptor keeps only its last
		// value.
		intermediate.put(column, value);
		return intermediate;
	}


	@SuppressWarnings("unchecked")
	@Override
	public void writeFields(ColumnKeys<Map<ColumnKeys<?>, Object>> key, Map<ColumnKeys<?>, Object> value, ElementSerializer serializer,
		SerializerContext context) throws SerializationException
	{
		if (value != null)
		{
			for (Map.Entry<ColumnKeys<?>, Object> entry : value.entrySet())
			{
				// For maps made by obtain, children are written in HashMap iteration order, not in
				// the order they were parsed.
				serializer.serializeElement((ColumnKeys<Object>) entry.getKey(), entry.getValue(), context);
			}
		}
	}
}
