package norvavo.parser.exceptions;

/**
 * Thrown when a parameter name or value can not be written in the content line format.
 */
public class ICalFormatException extends VCardException
{
	public ICalFormatException(String message)
	{
		super(message);
	}
}
