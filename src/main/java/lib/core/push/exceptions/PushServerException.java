package lib.core.push.exceptions;

/**
 * Thrown when the push server answered with an error.
 */
public class PushServerException extends Exception
{
	public PushServerException(String message)
	{
		super(message);
	}
}
