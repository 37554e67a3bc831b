package h.a.i;

import java.io.IOException;

/**
 * Turns a response into a result.
 */
public interface ResponseParser<T>
{
	public T a(ClientResponse response) throws h.a.i.a.ProtocolViolationException, IOException;
}
