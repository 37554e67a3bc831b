package app.sync.caldav.model;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;


/**
 * A WebDAV property, either one asked for in a request or one reported in a response of a multistatus. The {@link MultiStatusHandler}
 * feeds it the content of its element; each subclass keeps the part of the content it stands for.
 */
public class DavProperty
{
	private final String name;
	private final String namespace;

	/**
	 * The status of the propstat that reported this property, 0 if none was reported.
	 */
	int status = 0;

	/**
	 * The text content, kept by {@link TextProperty}.
	 */
	final StringBuilder text = new StringBuilder(32);

	/**
	 * The values taken from child elements, kept by the subclasses that have such children.
	 */
	final List<String> values = new ArrayList<String>(4);


	DavProperty(String name, String namespace)
	{
		this.name = name;
		this.namespace = namespace;
	}


	/**
	 * Returns a property of the given name in the DAV: namespace.
	 */
	public static DavProperty create(String name)
	{
		return create(name, "DAV:");
	}


	/**
	 * Returns a property of the given name and namespace, an instance of the class that reads that property.
	 */
	public static DavProperty create(String name, String namespace)
	{
		switch (namespace + ":" + name)
		{
			case "DAV::resourcetype":
				return new ResourceTypeProperty();
			case "DAV::current-user-principal":
				return new CurrentUserPrincipal();
			case "urn:ietf:params:xml:ns:caldav:calendar-home-set":
				return new CalendarHomeSetProperty();
			case "urn:ietf:params:xml:ns:carddav:addressbook-home-set":
			case "http://calendarserver.org/ns/:source":
				return new HrefProperty(name, namespace);
			case "urn:ietf:params:xml:ns:caldav:supported-calendar-component-set":
				return new SupportedComponentsProperty();
			case "urn:ietf:params:xml:ns:caldav:calendar-description":
				return new CalendarDescriptionProperty();
			case "urn:ietf:params:xml:ns:caldav:supported-calendar-data":
				return new CalendarSupportProperty();
			case "urn:ietf:params:xml:ns:caldav:schedule-tag":
				return new ScheduleTagProperty();
			case "http://calendarserver.org/ns/:getctag":
				return new GetCtagProperty();
			case "http://calendarserver.org/ns/:share-access":
				return new ShareAccessProperty();
			default:
				return new TextProperty(name, namespace);
		}
	}


	public String getName()
	{
		return name;
	}


	public String getNamespace()
	{
		return namespace;
	}


	/**
	 * Returns the status of the propstat this property was reported in, 0 if the property has not been reported with a status.
	 */
	public int getStatus()
	{
		return status;
	}


	/**
	 * Called for every element inside the property element. Depth 1 is a direct child.
	 */
	void startElement(String namespace, String name, Attributes attributes, int depth)
	{
	}


	/**
	 * Called for text inside the property element. Depth 0 is text of the property element itself.
	 */
	void characters(char[] ch, int start, int length, int depth)
	{
	}


	void endElement(String namespace, String name, int depth)
	{
	}


	/**
	 * Takes over the content of the given property of the same name, which was reported in a response.
	 */
	void copyFrom(DavProperty other)
	{
		status = other.status;
		text.setLength(0);
		text.append(other.text);
		values.clear();
		values.addAll(other.values);
	}


	/**
	 * Properties are equal when their names and namespaces are equal, so a request holds each property once.
	 */
	@Override
	public boolean equals(Object o)
	{
		return o instanceof DavProperty && name.equals(((DavProperty) o).name) && namespace.equals(((DavProperty) o).namespace);
	}


	@Override
	public int hashCode()
	{
		return name.hashCode() * 31 + namespace.hashCode();
	}
}
