package h.a.i;

import java.io.IOException;

/**
 * An HTTP request: its method, its entity and the handler of its response.
 */
public interface f_2<T>
{
	public c_2 getMethod();


	/**
	 * Called with the outgoing request before it's sent.
	 */
	public void a(e_2 request);


	/**
	 * Returns the request entity, or <code>null</code> if the request has none.
	 */
	public g_2 a();


	/**
	 * Returns the parser for the given response, or <code>null</code> if the response status is not handled.
	 */
	public l<T> a(i response) throws h.a.i.a.e_2, IOException;
}
