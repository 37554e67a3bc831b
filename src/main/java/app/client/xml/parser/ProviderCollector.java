package app.client.xml.parser;

import java.util.HashMap;
import java.util.Map;

import app.client.xml.ColumnKeys;

/**
 * Collects the objects that handlers give back through {@link ConfigBase#recordValue(ColumnKeys, Object)}. The parser
 * hands them out again for the next element of the same descriptor, so one collector may serve many parses.
 */
public final class ProviderCollector
{
	private final Map<ColumnKeys<?>, Object> values = new HashMap<ColumnKeys<?>, Object>(16);


	synchronized void put(ColumnKeys<?> key, Object value)
	{
		values.put(key, value);
	}


	@SuppressWarnings("unchecked")
	synchronized <T> T take(ColumnKeys<T> key)
	{
		return (T) values.remove(key);
	}
}
