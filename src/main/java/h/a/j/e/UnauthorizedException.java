package h.a.j.e;

import java.io.IOException;


/**
 * Thrown when a server does not accept the credentials of a request.
 */
public class UnauthorizedException extends IOException
{
	public UnauthorizedException(String message)
	{
		super(message);
	}
}
