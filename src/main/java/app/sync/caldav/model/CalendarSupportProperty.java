package app.sync.caldav.model;

/**
 * The CalDAV supported-calendar-data property: the media types of calendar data a calendar takes.
 */
public class CalendarSupportProperty extends TextProperty
{

	CalendarSupportProperty()
	{
		super(propertyName(), "urn:ietf:params:xml:ns:caldav");
	}


	public static String propertyName()
	{
		return "supported-calendar-data";
	}
}
