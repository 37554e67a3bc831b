/*
 * Names the calendar-description property in the CalDAV namespace; DavProperty.create returns this
 * class for that name.
 */
package app.sync.caldav.model;

/**
 * The CalDAV calendar-description property.
 */
public class CalendarDescriptionProperty extends TextProperty
{

	CalendarDescriptionProperty()
	{
		super(propertyName(), "urn:ietf:params:xml:ns:caldav");
	}


	public static String propertyName()
	{
		return "calendar-description";
	}
}
