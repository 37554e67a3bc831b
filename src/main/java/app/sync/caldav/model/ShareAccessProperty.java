package app.sync.caldav.model;

/**
 * The share-access property of CalendarServer, which tells whether a collection is shared with the user.
 */
public class ShareAccessProperty extends TextProperty
{

	ShareAccessProperty()
	{
		super(propertyName(), "http://calendarserver.org/ns/");
	}


	public static String propertyName()
	{
		return "share-access";
	}
}
