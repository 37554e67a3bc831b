package app.xml.handlers;

import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import app.client.xml.parser.ProviderParseException;
import app.client.xml.serializer.SerializerBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.ElementSerializer;
import xml.serial.SerializerContext;

/**
 * An element whose value is a decimal integer. An element without text has no value.
 */
public final class IntegerHandler extends SerializerBase<Integer>
{
	public final static IntegerHandler INSTANCE = new IntegerHandler(false);

	/**
	 * For content lengths, which some servers send malformed: a text that is no integer gives <code>null</code>
	 * instead of an error.
	 */
	public final static IntegerHandler CONTENT_LENGTH = new IntegerHandler(true);

	private final boolean lenient;


	private IntegerHandler(boolean lenient)
	{
		this.lenient = lenient;
	}


	@Override
	public Integer parse(ColumnKeys<Integer> key, Integer value, String text, ConfigBase config)
	{
		String trimmed = text.trim();
		if (trimmed.length() == 0)
		{
			return value;
		}
		try
		{
			return Integer.valueOf(trimmed);
		}
		catch (NumberFormatException e)
		{
			if (lenient)
			{
				return null;
			}
			throw sneakyThrow(new ProviderParseException("invalid integer value " + text, e));
		}
	}


	@Override
	public void writeFields(ColumnKeys<Integer> key, Integer value, ElementSerializer serializer, SerializerContext context) throws SerializationException
	{
		if (value != null)
		{
			serializer.writeText(value.toString(), context);
		}
	}


	/* rethrows a checked exception without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
