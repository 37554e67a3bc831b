package httperrors;

import java.io.IOException;


/**
 * A server answered with a status that ends the request, e.g. 401 for credentials it does not accept.
 */
public final class HttpStatusException extends IOException
{
	public HttpStatusException(int status, String uri)
	{
		super(status + " from " + uri);
	}
}
