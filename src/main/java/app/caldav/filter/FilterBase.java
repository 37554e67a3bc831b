package app.caldav.filter;

import app.client.dav.CalDavNode;
import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.client.xml.serializer.BooleanType;

/**
 * The base class for both filter and time range, just contains the is-not-defined property.
 */
public abstract class FilterBase extends CalDavNode{

	/**
	 * The is-not-defined property filter.
	 */
	static final ColumnKeys<Boolean> isNotDefinedProperty = ColumnKeys.of(
		AttributeName.of("urn:ietf:params:xml:ns:caldav", "is-not-defined"),
		BooleanType.INSTANCE);

}
