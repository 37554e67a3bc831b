package h.a.j.e;

/**
 * Thrown when a server refuses a request of a protocol, like an OAuth2 grant.
 */
public class ProtocolRefusedException extends Exception
{
	public ProtocolRefusedException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
