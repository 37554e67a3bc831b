package caldav;

import app.dav.props.DavProperties;
import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.xml.handlers.AttributeField;
import app.xml.handlers.AttributeNameHandler;
import app.xml.handlers.BeanHandler;
import app.xml.handlers.IntegerHandler;
import app.xml.handlers.SetHandler;
import app.xml.handlers.StringHandler;
import app.xml.handlers.ChildElementHandler;

import java.net.URI;
import java.util.Set;

/**
 * A bunch of CalDAV properties that are used in the app.
 */
public class CalDavProperties
{

	/**
	 * Keys for CalDAV managed-attachment properties, all in the urn:ietf:params:xml:ns:caldav
	 * namespace and each paired with the converter for its value type.
	 */
	public interface PropertyConstants
	{

		/**
		 * The URL assigned to the Managed Attachments capable server.
		 */
		ColumnKeys<URI> SERVER_URL = ColumnKeys.of(AttributeName.of("urn:ietf:params:xml:ns:caldav", "managed-attachments-server-URL"),
			new ChildElementHandler(DavProperties.hrefProp));

		/**
		 * The maximum allowed size of attachments assigned to a resource.
		 */
		ColumnKeys<Integer> MAX_ATTACHMENT_SIZE = ColumnKeys.of(AttributeName.of("urn:ietf:params:xml:ns:caldav", "max-attachment-size"),
			IntegerHandler.INSTANCE);

		/**
		 * The maximum allowed number of attachments possible for a resource.
		 */
		ColumnKeys<Integer> MAX_ATTACHMENTS_PER_RESOURCE = ColumnKeys.of(
			AttributeName.of("urn:ietf:params:xml:ns:caldav", "max-attachments-per-resource"), IntegerHandler.INSTANCE);

		/**
		 * The description of a calendar collection.
		 */
		ColumnKeys<String> DESCRIPTION = ColumnKeys.of(AttributeName.of("urn:ietf:params:xml:ns:caldav", "calendar-description"), StringHandler.INSTANCE);

		/**
		 * The time zone of a calendar collection, a VCALENDAR with one VTIMEZONE.
		 */
		ColumnKeys<String> TIMEZONE = ColumnKeys.of(AttributeName.of("urn:ietf:params:xml:ns:caldav", "calendar-timezone"), StringHandler.INSTANCE);

		/**
		 * The media types of calendar data a calendar collection takes.
		 */
		ColumnKeys<Set<AttributeName>> SUPPORTED_DATA = ColumnKeys.of(AttributeName.of("urn:ietf:params:xml:ns:caldav", "supported-calendar-data"),
			new SetHandler<AttributeName>(AttributeNameHandler.INSTANCE));

		/**
		 * A component type a calendar collection takes.
		 */
		ColumnKeys<Component> COMPONENT = ColumnKeys.of(AttributeName.of("urn:ietf:params:xml:ns:caldav", "comp"), new BeanHandler<Component>(
			Component.class));

		/**
		 * The component types a calendar collection takes.
		 */
		ColumnKeys<Set<Component>> COMPONENT_SET = ColumnKeys.of(AttributeName.of("urn:ietf:params:xml:ns:caldav", "supported-calendar-component-set"),
			new SetHandler<Component>(COMPONENT));

		/**
		 * The comp element, which names a component type like "VEVENT".
		 */
		class Component
		{
			@AttributeField(name = "name")
			public String name;
		}
	}


	/**
	 * Names of the managed-attachments features, each identified by the CalDAV namespace and a
	 * local name.
	 */
	public interface FeatureConstants
	{
		/**
		 * The "calendar-managed-attachments" feature.
		 */
		AttributeName MANAGED_ATTACHMENTS = AttributeName.of("urn:ietf:params:xml:ns:caldav", "calendar-managed-attachments");

		/**
		 * The "calendar-managed-attachments-no-recurrence" feature.
		 */
		AttributeName MANAGED_ATTACHMENTS_NO_RECURRENCE = AttributeName.of("urn:ietf:params:xml:ns:caldav",
			"calendar-managed-attachments-no-recurrence");
	}

}
