/*
 * Turns element text into a java.net.URI and writes a URI back as its string form. The text is
 * trimmed before parsing, and a syntax error surfaces as an unchecked ProviderParseException.
 */
package app.xml.handlers;

import java.net.URI;
import java.net.URISyntaxException;

import app.client.xml.ColumnKeys;
import app.client.xml.parser.ConfigBase;
import app.client.xml.parser.ProviderParseException;
import app.client.xml.serializer.SerializerBase;
import xml.serial.SerializationException;
import xml.serial.SerializationWriter.ElementSerializer;
import xml.serial.SerializerContext;

/**
 * An element whose value is a URI, absolute or relative. An element without text has no value.
 */
public final class UriHandler extends SerializerBase<URI>
{
	public final static UriHandler INSTANCE = new UriHandler();


	@Override
	public URI parse(ColumnKeys<URI> key, URI value, String text, ConfigBase config)
	{
		String trimmed = text.trim();
		if (trimmed.length() == 0)
		{
			// Whitespace-only text keeps the value passed in, which may be null; for example, text
			// of "  " leaves an earlier URI in place.
			return value;
		}
		try
		{
			return new URI(trimmed);
		}
		catch (URISyntaxException e)
		{
			// The cause is kept, and the message shows the untrimmed text; sneakyThrow throws it
			// itself, so the throw keyword here exists only to satisfy the compiler.
			throw sneakyThrow(new ProviderParseException("invalid URI " + text, e));
		}
	}


	@Override
	public void writeFields(ColumnKeys<URI> key, URI value, ElementSerializer serializer, SerializerContext context) throws SerializationException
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
		// The cast to T is unchecked and erased at run time, so the checked exception propagates
		// unchanged.
		throw (T) thrown;
	}
}
