package lib.core.push.exceptions;

/**
 * Thrown when the push request couldn't be sent.
 */
public class PushIoException extends Exception
{
	public PushIoException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
