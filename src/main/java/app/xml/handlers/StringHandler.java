/*
 * Hands element text back unchanged as the parsed String and writes a non-null String back as the
 * element's text. The handler keeps no state, so the one shared INSTANCE can serve every element.
 */
package app.xml.handlers;

import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import app.client.xml.serializer.SerializerBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.ElementSerializer;
import xml.serial.SerializerContext;

/**
 * An element whose value is its text.
 */
public final class StringHandler extends SerializerBase<String>
{
	public final static StringHandler INSTANCE = new StringHandler();


	@Override
	public String parse(ColumnKeys<String> key, String value, String text, ConfigBase config)
	{
		// The previous value is ignored and the text is kept as given, including any surrounding
		// whitespace.
		return text;
	}


	@Override
	public void writeFields(ColumnKeys<String> key, String value, ElementSerializer serializer, SerializerContext context) throws SerializationException
	{
		// A null value writes no text, so the element stays empty.
		if (value != null)
		{
			serializer.writeText(value, context);
		}
	}
}
