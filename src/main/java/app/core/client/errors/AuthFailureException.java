package app.core.client.errors;

/**
 * The server did not accept the credentials of a request (status 401).
 */
@SuppressWarnings("serial")
public class AuthFailureException extends HttpStatusException
{
	public AuthFailureException(int statusCode, String message)
	{
		super(statusCode, message);
	}
}
