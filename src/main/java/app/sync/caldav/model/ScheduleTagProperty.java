/*
 * Reads the schedule-tag element of the CalDAV namespace as text, through TextProperty.
 */
package app.sync.caldav.model;

/**
 * The CalDAV schedule-tag property.
 */
public class ScheduleTagProperty extends TextProperty
{

	public ScheduleTagProperty()
	{
		super(propertyName(), "urn:ietf:params:xml:ns:caldav");
	}


	public static String propertyName()
	{
		return "schedule-tag";
	}
}
