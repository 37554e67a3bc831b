package norvavo.parser.exceptions;

/**
 * Base of the exceptions of the iCalendar and vCard parser and models.
 */
public class VCardException extends Exception
{
	public VCardException(String message)
	{
		super(message);
	}
}
