package app.client.xml.parser;

/**
 * The document does not match the element descriptors it is read with.
 */
@SuppressWarnings("serial")
public class ProviderParseException extends Exception
{
	public ProviderParseException(String message)
	{
		super(message);
	}


	public ProviderParseException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
