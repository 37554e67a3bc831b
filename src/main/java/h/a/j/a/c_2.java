package h.a.j.a;

import java.io.IOException;
import java.net.URI;


/**
 * Executes HTTP requests.
 */
public interface c_2
{
	/**
	 * Sends the given request to the given {@link URI} and returns what the request's response handler makes of the response.
	 */
	<T> T a(URI uri, a_2<T> request) throws IOException, h.a.j.e.c_2;
}
