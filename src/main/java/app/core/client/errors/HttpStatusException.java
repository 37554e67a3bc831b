package app.core.client.errors;

/**
 * The server answered a request with an unexpected status.
 */
@SuppressWarnings("serial")
public class HttpStatusException extends Exception
{
	private final int statusCode;


	public HttpStatusException(int statusCode, String message)
	{
		super(message);
		this.statusCode = statusCode;
	}


	public int getStatusCode()
	{
		return statusCode;
	}
}
