/*
 * Passes each attribute to the XmlPull serializer held in the context, using the attribute's
 * namespace and local name. Argument and state errors from the serializer become
 * SerializationException, and an IOException is rethrown without being wrapped.
 */
package xml.serial;

import java.io.IOException;

import app.client.xml.AttributeName;

class AttributeWriter implements SerializationWriter.AttributeSerializer {

	final SerializationWriter owner;
	
	AttributeWriter(SerializationWriter owner) {
		this.owner = owner;
	}
	
	
	@Override
	public void writeAttribute(AttributeName name,
			String value, SerializerContext context)
			throws SerializationException {
		try {
			context.serializer.attribute(name.namespace, name.localName, value);
		} catch (IllegalArgumentException e) {
			throw new SerializationException("can not serialize attribute " + name, e);
		} catch (IllegalStateException e) {
			throw new SerializationException("can not serialize attribute " + name, e);
		} catch (IOException e) {
			// The IOException escapes unchecked, so it reaches callers although writeAttribute
			// does not declare it.
			throw sneakyThrow(e);
		}
	}

	/* rethrows a checked exception without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
