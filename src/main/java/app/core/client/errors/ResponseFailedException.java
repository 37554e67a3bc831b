package app.core.client.errors;

/**
 * The body of a response could not be read.
 */
@SuppressWarnings("serial")
public class ResponseFailedException extends Exception
{
	public ResponseFailedException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
