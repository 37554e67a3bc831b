/*
 * Parses a container element into a map and writes it back. obtain supplies an empty map,
 * applyValue stores each child parsed with the one elementKey descriptor under the key that
 * keyGetter derives from its value, and writeFields writes every map value again as an elementKey
 * element.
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
 * An element whose value maps a key taken from each child of one descriptor to the child's value.
 */
public final class MapHandler<K, V> extends SerializerBase<Map<K, V>>
{
	/**
	 * Gives the map key of a child value.
	 */
	public interface KeyGetter<K, V>
	{
		K getKey(ColumnKeys<V> key, V value);
	}

	private final KeyGetter<K, V> keyGetter;

	private final ColumnKeys<V> elementKey;


	public MapHandler(KeyGetter<K, V> keyGetter, ColumnKeys<V> elementKey)
	{
		this.keyGetter = keyGetter;
		this.elementKey = elementKey;
	}


	@Override
	public Map<K, V> obtain(ColumnKeys<Map<K, V>> key, Map<K, V> intermediate, ConfigBase config)
	{
		// A map left from earlier parsing is emptied and reused instead of replaced.
		if (intermediate != null)
		{
			intermediate.clear();
			return intermediate;
		}
		return new HashMap<K, V>(16);
	}


	@SuppressWarnings("unchecked")
	@Override
	public <C> Map<K, V> applyValue(ColumnKeys<Map<K, V>> key, Map<K, V> intermediate, ColumnKeys<C> column, C value, ConfigBase config)
	{
		if (column == elementKey)
		{
			// Children of other descriptors are dropped; two children with the same derived key
			// leave only the later one in the map.
			intermediate.put(keyGetter.getKey(elementKey, (V) value), (V) value);
		}
		return intermediate;
	}


	@Override
	public void writeFields(ColumnKeys<Map<K, V>> key, Map<K, V> value, ElementSerializer serializer, SerializerContext context) throws SerializationException
	{
		if (value != null)
		{
			for (V element : value.values())
			{
				serializer.serializeElement(elementKey, element, context);
			}
		}
	}
}
