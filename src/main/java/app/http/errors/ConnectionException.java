package app.http.errors;

/**
 * Thrown when a connection to a server fails for a reason other than the socket-level errors the sync adapters catch next to it.
 */
public class ConnectionException extends Exception
{
	public ConnectionException(String message)
	{
		super(message);
	}
}
