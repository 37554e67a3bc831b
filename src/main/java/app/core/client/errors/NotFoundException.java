package app.core.client.errors;

/**
 * The resource of a request does not exist (status 404 or 410).
 */
@SuppressWarnings("serial")
public class NotFoundException extends HttpStatusException
{
	public NotFoundException(int statusCode, String message)
	{
		super(statusCode, message);
	}
}
