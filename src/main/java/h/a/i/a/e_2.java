package h.a.i.a;

/**
 * Thrown when a response breaks the protocol, for instance when its content can't be parsed.
 */
public class e_2 extends Exception
{
	public e_2(String message)
	{
		super(message);
	}


	public e_2(String message, Throwable cause)
	{
		super(message, cause);
	}
}
