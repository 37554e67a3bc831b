package norvavo.parser.exceptions;

/**
 * Thrown when a component can not be built from its content, for instance an unknown component or
 * a component its parent does not allow.
 */
public class ICalParseException extends VCardParseException
{
	public ICalParseException(String message)
	{
		super(message);
	}
}
