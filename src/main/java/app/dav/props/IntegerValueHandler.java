/*
 * Converts integer element text to an Integer and back through IntegerFormat.
 */
package app.dav.props;

import app.client.util.IntegerFormat;
import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import app.client.xml.serializer.SerializerBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.ElementSerializer;
import xml.serial.SerializerContext;

final class IntegerValueHandler extends SerializerBase<Integer>{

	@Override
	public Integer parse(ColumnKeys<Integer> key, Integer value, String text, ConfigBase config){
		// Surrounding whitespace is trimmed first, so " 207 " parses as 207; text must be
		// non-null.
		return IntegerFormat.parse(text.trim());
	}

	@Override
	public void writeFields(ColumnKeys<Integer> key, Integer value, ElementSerializer serializer, SerializerContext context) throws SerializationException{
		// The value is unboxed here, so it must be non-null.
		serializer.writeText(IntegerFormat.format(value.intValue()), context);
	}

}
