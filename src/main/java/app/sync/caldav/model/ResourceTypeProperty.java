/*
 * Collects the resource types of a DAV:resourcetype element into the values list it inherits,
 * which getTypes returns as is and hasType searches.
 */
package app.sync.caldav.model;

import java.util.List;

import org.xml.sax.Attributes;


/**
 * The DAV:resourcetype property. Each type is held as "namespace:name", like "DAV::collection" or
 * "urn:ietf:params:xml:ns:caldav:calendar".
 */
public class ResourceTypeProperty extends DavProperty
{

	ResourceTypeProperty()
	{
		super(propertyName(), "DAV:");
	}


	public static String propertyName()
	{
		return "resourcetype";
	}


	@Override
	void startElement(String namespace, String name, Attributes attributes, int depth)
	{
		// Only elements at depth 1 are recorded, each as namespace, colon and local name, so DAV:
		// and collection give "DAV::collection".
		if (depth == 1)
		{
			values.add(namespace + ":" + name);
		}
	}


	public List<String> getTypes()
	{
		return values;
	}


	public boolean hasType(String type)
	{
		return values.contains(type);
	}
}
