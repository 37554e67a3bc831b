package lib.core.push.exceptions;

/**
 * Thrown when the push server's response broke the protocol.
 */
public class PushProtocolException extends Exception
{
	public PushProtocolException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
