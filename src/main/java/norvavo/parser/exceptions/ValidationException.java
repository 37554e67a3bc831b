package norvavo.parser.exceptions;

/**
 * Thrown when a property fails validation, for instance because of an unknown encoding or charset.
 */
public class ValidationException extends VCardException
{
	public ValidationException(String message)
	{
		super(message);
	}
}
