/*
 * Marker object for a parsed element with no stored content; reset has nothing to clear.
 */
package app.dav.props;

import app.client.xml.parser.Resettable;
import app.client.xml.serializer.Serializer;

public class ResourceType implements Resettable{

	public static final Serializer<ResourceType> HANDLER = new ResourceTypeHandler();

	@Override
	public void reset(){
	}

}
