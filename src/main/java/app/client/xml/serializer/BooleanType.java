package app.client.xml.serializer;

import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.ElementSerializer;
import xml.serial.SerializerContext;

/**
 * A boolean element. An element without text is <code>true</code>, so a bare flag element like
 * <code>&lt;is-not-defined/&gt;</code> reads as set. A <code>null</code> value writes an empty element.
 */
public final class BooleanType extends SerializerBase<Boolean>
{
	public final static BooleanType INSTANCE = new BooleanType();


	@Override
	public Boolean obtain(ColumnKeys<Boolean> key, Boolean intermediate, ConfigBase config)
	{
		return Boolean.TRUE;
	}


	@Override
	public Boolean parse(ColumnKeys<Boolean> key, Boolean value, String text, ConfigBase config)
	{
		String trimmed = text.trim();
		return trimmed.length() == 0 ? value : Boolean.valueOf(trimmed);
	}


	@Override
	public void writeFields(ColumnKeys<Boolean> key, Boolean value, ElementSerializer serializer, SerializerContext context) throws SerializationException
	{
		if (value != null)
		{
			serializer.writeText(value.toString(), context);
		}
	}
}
