package app.client.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * A scope in which element descriptors are registered. The parser looks up the descriptor of an element by its name in
 * the scope of the enclosing element, then in the model it was given and last in {@link ColumnKeys#KEY}.
 */
public class XmlModel
{
	private Map<AttributeName, ColumnKeys<?>> keys;


	public XmlModel()
	{
	}


	/**
	 * Registers a descriptor, replacing one of the same name.
	 */
	public synchronized void register(ColumnKeys<?> key)
	{
		if (keys == null)
		{
			keys = new HashMap<AttributeName, ColumnKeys<?>>(16);
		}
		keys.put(key.name, key);
	}


	/**
	 * Returns the descriptor registered under the given name in this scope, or <code>null</code>.
	 */
	public synchronized ColumnKeys<?> get(AttributeName name)
	{
		return keys == null ? null : keys.get(name);
	}
}
