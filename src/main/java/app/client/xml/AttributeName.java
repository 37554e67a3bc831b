package app.client.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * A namespace-qualified XML name. Names are interned, so two names are equal only when they are the same instance and
 * callers compare them with <code>==</code>.
 */
public final class AttributeName
{
	private final static Map<String, AttributeName> NAMES = new HashMap<String, AttributeName>(256);

	/**
	 * The namespace URI, an empty String for names without namespace.
	 */
	public final String namespace;

	public final String localName;


	private AttributeName(String namespace, String localName)
	{
		this.namespace = namespace;
		this.localName = localName;
	}


	/**
	 * Returns the name without namespace, like an unprefixed attribute.
	 */
	public static AttributeName of(String localName)
	{
		return of("", localName);
	}


	/**
	 * Returns the one instance of the given namespace and local name. A <code>null</code> namespace is the same as an empty one.
	 */
	public static AttributeName of(String namespace, String localName)
	{
		String ns = namespace == null ? "" : namespace;
		// a namespace URI never contains a space
		String id = ns + " " + localName;
		synchronized (NAMES)
		{
			AttributeName name = NAMES.get(id);
			if (name == null)
			{
				name = new AttributeName(ns, localName);
				NAMES.put(id, name);
			}
			return name;
		}
	}


	/**
	 * Returns "namespace:localName", the form the DAV code uses for qualified names.
	 */
	@Override
	public String toString()
	{
		return namespace + ":" + localName;
	}
}
