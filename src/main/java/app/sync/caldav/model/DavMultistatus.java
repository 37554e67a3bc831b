package app.sync.caldav.model;

import java.net.URI;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;


/**
 * One response of a multistatus: the resource, its status and its properties.
 */
public class DavMultistatus
{
	URI uri;

	/**
	 * The status of the response itself, 0 if the response reports its properties in propstats.
	 */
	int status = 0;

	private final Map<String, DavProperty> properties = new LinkedHashMap<String, DavProperty>(16);

	boolean handled = false;


	void addProperty(DavProperty property)
	{
		properties.put(property.getNamespace() + ":" + property.getName(), property);
	}


	/**
	 * Returns the absolute URI of the resource.
	 */
	public URI getUri()
	{
		return uri;
	}


	public int getStatus()
	{
		return status;
	}


	/**
	 * Returns the property of the given name in the DAV: namespace or <code>null</code> if the response doesn't contain it.
	 */
	public DavProperty getProperty(String name)
	{
		return getProperty(name, "DAV:");
	}


	public DavProperty getProperty(String name, String namespace)
	{
		return properties.get(namespace + ":" + name);
	}


	public Iterator<DavProperty> getProperties()
	{
		return properties.values().iterator();
	}


	/**
	 * Marks this response as processed, so it is not kept once it has been parsed.
	 */
	public void markHandled()
	{
		handled = true;
	}
}
