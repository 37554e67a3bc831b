package http;

import java.io.IOException;
import java.net.URI;


/**
 * Sends the request of a {@link ResponseHandler} to a {@link URI} and lets the handler read the response.
 */
public interface HttpExecutor
{
	<T> T execute(URI uri, ResponseHandler<T> handler) throws IOException;
}
