package app.core.client.errors;

/**
 * A request could not be sent or its response could not be received.
 */
@SuppressWarnings("serial")
public class RequestFailedException extends Exception
{
	public RequestFailedException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
