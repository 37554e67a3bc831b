package app.sync.caldav.model;

/**
 * The CalDAV calendar-home-set property: the hrefs of the collections that hold the calendars of a principal.
 */
public class CalendarHomeSetProperty extends HrefProperty
{

	CalendarHomeSetProperty()
	{
		super(propertyName(), "urn:ietf:params:xml:ns:caldav");
	}


	public static String propertyName()
	{
		return "calendar-home-set";
	}
}
