package caldav;

import app.dav.props.DavProperties;
import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.xml.handlers.IntegerHandler;
import app.xml.handlers.ChildElementHandler;

import java.net.URI;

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
