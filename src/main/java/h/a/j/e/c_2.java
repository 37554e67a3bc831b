package h.a.j.e;

/**
 * Thrown when a server answers in a way the client can't accept.
 */
public class c_2 extends Exception
{
	public c_2(String message)
	{
		super(message);
	}


	public c_2(String message, Throwable cause)
	{
		super(message, cause);
	}
}
