package h.a.j.e;

/**
 * Thrown when a server refuses a request of a protocol, like an OAuth2 grant.
 */
public class d_2 extends Exception
{
	public d_2(String message, Throwable cause)
	{
		super(message, cause);
	}
}
