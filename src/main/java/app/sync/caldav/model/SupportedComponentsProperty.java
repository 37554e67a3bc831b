package app.sync.caldav.model;

import java.util.List;

import org.xml.sax.Attributes;


/**
 * The CalDAV supported-calendar-component-set property: the names of the components a calendar takes, like "VEVENT".
 */
public class SupportedComponentsProperty extends DavProperty
{

	SupportedComponentsProperty()
	{
		super(propertyName(), "urn:ietf:params:xml:ns:caldav");
	}


	public static String propertyName()
	{
		return "supported-calendar-component-set";
	}


	@Override
	void startElement(String namespace, String name, Attributes attributes, int depth)
	{
		if (depth == 1 && "comp".equals(name) && attributes.getValue("name") != null)
		{
			values.add(attributes.getValue("name"));
		}
	}


	public List<String> values()
	{
		return values;
	}
}
