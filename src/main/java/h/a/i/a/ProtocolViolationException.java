package h.a.i.a;

/**
 * Thrown when a response breaks the protocol, for instance when its content can't be parsed.
 */
public class ProtocolViolationException extends Exception
{
	public ProtocolViolationException(String message)
	{
		super(message);
	}


	public ProtocolViolationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
