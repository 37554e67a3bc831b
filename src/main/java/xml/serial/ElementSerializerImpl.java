/*
 * Writes an element or a text node through the serializer that the SerializerContext holds. For an
 * element, the key's handler writes the attributes through the owning SerializationWriter's
 * attribute serializer and the child content back through this object, so handlers that call
 * serializeElement again produce nested tags between each start and end tag. Argument and state
 * errors from the serializer become SerializationException, while IOException is rethrown as is
 * but undeclared.
 */
package xml.serial;

import java.io.IOException;

import app.client.xml.ColumnKeys;

class ElementSerializerImpl implements SerializationWriter.ElementSerializer {

	/**
	 * Only its attributeSerializer is used, handed to each element's handler.
	 */
	final SerializationWriter owner;

	ElementSerializerImpl(SerializationWriter owner) {
		this.owner = owner;
	}


	@Override
	public void writeText(String text, SerializerContext context)
			throws SerializationException {
		try {
			context.serializer.text(text);
		} catch (IllegalArgumentException e) {
			throw new SerializationException("can not serialize text", e);
		} catch (IllegalStateException e) {
			throw new SerializationException("can not serialize text", e);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Writes the element of the given key: start tag, attributes and children through the key's handler, end tag. An
	 * element without namespace is written without one.
	 */
	@Override
	public <T> void serializeElement(ColumnKeys<T> elementKey, T element,
			SerializerContext context) throws SerializationException {
		// An empty namespace string becomes null so the tag carries no namespace; the namespace
		// field itself must be non-null or length() throws.
		String namespace = elementKey.name.namespace.length() > 0 ? elementKey.name.namespace : null;
		try {
			context.serializer.startTag(namespace, elementKey.name.localName);
			elementKey.handler.writeAttributes(elementKey, element, owner.attributeSerializer, context);
			// Passing this lets the handler write child elements and text with the same
			// serializer, all before the end tag below.
			elementKey.handler.writeFields(elementKey, element, this, context);
			context.serializer.endTag(namespace, elementKey.name.localName);
		} catch (IllegalArgumentException e) {
			throw new SerializationException("can not serialize element " + elementKey, e);
		} catch (IllegalStateException e) {
			throw new SerializationException("can not serialize element " + elementKey, e);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	/* rethrows a checked exception without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased, so the original checked exception escapes unchanged; the return type
		// only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
