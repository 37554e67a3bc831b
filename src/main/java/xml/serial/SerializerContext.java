/*
 * Holds the state of one serialization: an XmlPull serializer obtained from a new factory
 * instance, the model, and the namespaces collected for prefix assignment.
 */
package xml.serial;

import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import app.client.xml.XmlModel;

public class SerializerContext {

	XmlSerializer serializer;
	/**
	 * Stays null until the first non-empty namespace is added.
	 */
	Set<String> prefixes;
	XmlModel model;
	
	public SerializerContext(XmlModel model) throws SerializationException {
		this.model = model;
		
		/* serializer */
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			serializer = factory.newSerializer();
		} catch (XmlPullParserException e) {
			throw new SerializationException("can't get serializer", e);
		}
	}
	
	public XmlModel getModel() {
		return model;
	}
}
