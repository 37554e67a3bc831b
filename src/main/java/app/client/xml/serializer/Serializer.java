package app.client.xml.serializer;

import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.AttributeSerializer;
import xml.serial.SerializationWriter.ElementSerializer;
import xml.serial.SerializerContext;

/**
 * Builds the value of an element while it is parsed and writes the value back. The parser calls {@link #obtain} at the
 * start tag, {@link #setProperty} for each attribute, {@link #applyValue} for each child element, {@link #parse} with
 * the text and {@link #validate} at the end tag. Each call returns the value to continue with.
 */
public interface Serializer<T>
{
	/**
	 * Returns the value to fill, either the reusable <code>intermediate</code> or a new one.
	 */
	T obtain(ColumnKeys<T> key, T intermediate, ConfigBase config);

	/**
	 * Takes the value of an attribute.
	 */
	T setProperty(ColumnKeys<T> key, T intermediate, AttributeName attribute, String value, ConfigBase config);

	/**
	 * Takes the value of a child element.
	 */
	<V> T applyValue(ColumnKeys<T> key, T intermediate, ColumnKeys<V> column, V value, ConfigBase config);

	/**
	 * Takes the text of the element.
	 */
	T parse(ColumnKeys<T> key, T value, String text, ConfigBase config);

	/**
	 * Completes the value at the end of the element.
	 */
	T validate(ColumnKeys<T> key, T intermediate, ConfigBase config);

	void writeAttributes(ColumnKeys<T> key, T value, AttributeSerializer serializer, SerializerContext context) throws SerializationException;

	/**
	 * Writes the children and the text of the element.
	 */
	void writeFields(ColumnKeys<T> key, T value, ElementSerializer serializer, SerializerContext context) throws SerializationException;
}
