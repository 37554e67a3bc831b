package app.sync.caldav.model;

/**
 * The getctag property of CalendarServer: a tag that changes with every change in a collection.
 */
public class GetCtagProperty extends TextProperty
{

	GetCtagProperty()
	{
		super(propertyName(), "http://calendarserver.org/ns/");
	}


	public static String propertyName()
	{
		return "getctag";
	}
}
