package h.a.i;

import java.io.IOException;

/**
 * An HTTP request: its method, its entity and the handler of its response.
 */
public interface ClientRequest<T>
{
	public RequestMethod getMethod();


	/**
	 * Called with the outgoing request before it's sent.
	 */
	public void a(OutgoingRequest request);


	/**
	 * Returns the request entity, or <code>null</code> if the request has none.
	 */
	public RequestEntity a();


	/**
	 * Returns the parser for the given response, or <code>null</code> if the response status is not handled.
	 */
	public ResponseParser<T> a(ClientResponse response) throws h.a.i.a.ProtocolViolationException, IOException;
}
