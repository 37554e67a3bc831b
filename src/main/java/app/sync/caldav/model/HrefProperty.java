package app.sync.caldav.model;

import java.util.List;

import org.xml.sax.Attributes;


/**
 * A property that holds DAV:href elements, like the home sets or the source of a subscription.
 */
public class HrefProperty extends DavProperty
{
	private StringBuilder href;


	HrefProperty(String name, String namespace)
	{
		super(name, namespace);
	}


	/**
	 * Returns the name of the CardDAV addressbook-home-set property.
	 */
	public static String addressBookHomeSetName()
	{
		return "addressbook-home-set";
	}


	@Override
	void startElement(String namespace, String name, Attributes attributes, int depth)
	{
		if (depth == 1 && "href".equals(name) && "DAV:".equals(namespace))
		{
			href = new StringBuilder(64);
		}
	}


	@Override
	void characters(char[] ch, int start, int length, int depth)
	{
		if (href != null)
		{
			href.append(ch, start, length);
		}
	}


	@Override
	void endElement(String namespace, String name, int depth)
	{
		if (href != null && depth == 1)
		{
			values.add(href.toString().trim());
			href = null;
		}
	}


	/**
	 * Returns the hrefs in the order of the response, as they were written (relative or absolute).
	 */
	public List<String> getHrefs()
	{
		return values;
	}
}
