package norvavo.parser.exceptions;

/**
 * Thrown when a content line or a component can not be parsed.
 */
public class VCardParseException extends VCardException
{
	public VCardParseException(String message)
	{
		super(message);
	}
}
